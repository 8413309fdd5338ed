package ru.pelraro.widget;

import android.content.Context;
import android.content.DialogInterface;

import java.text.DecimalFormat;

import ru.pelraro.app.res.Strings;
import ru.pelraro.uikit.dialog.DialogManager;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

/**
 * The Class FileSendingProgressDialog.
 */
@LogConfig(logTag = "FileSendingProgressDialog", logLevel = Level.D)
public class FileSendingProgressDialog extends DialogManager {
	
	/** The log. */
	private static final Log log = Log.getLog(FileSendingProgressDialog.class);

	/** The size format. */
	private static final DecimalFormat sizeFormat = new DecimalFormat("###.##");

	/** The megabyte unit. */
	private String megabyteUnit;
	
	/** The unit for sizes below one megabyte. */
	private String kilobyteUnit;

	/**
	 * Instantiates a new file sending progress dialog.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param cancelButtonHandler
	 *            the cancel button handler
	 */
	public FileSendingProgressDialog(Context context, String title,
			DialogInterface.OnClickListener cancelButtonHandler) {
		this(context, title, " \n  ", cancelButtonHandler);
	}

	/**
	 * Instantiates a new file sending progress dialog.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param status
	 *            the status
	 */
	public FileSendingProgressDialog(Context context, String title,
			String status) {
		// A null handler means no cancel button is added.
		this(context, title, status, null);
	}

	/**
	 * Instantiates a new file sending progress dialog.
	 * 
	 * @param context
	 *            the context
	 * @param title
	 *            the title
	 * @param status
	 *            the status
	 * @param cancelButtonHandler
	 *            the cancel button handler
	 */
	public FileSendingProgressDialog(Context context, String title,
			String status, DialogInterface.OnClickListener cancelButtonHandler) {
		super(context, STYLE_HORIZONTAL);
		setTitle(title);
		setMessage(status);
		setProgress(0);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setMax(100);
		if (cancelButtonHandler != null)
			setCancelButton(context.getString(android.R.string.cancel), cancelButtonHandler);
		// kilobyteUnit holds the kilobyte label, so formatProgress uses it for every size below one
		// megabyte.
		this.kilobyteUnit = context.getString(Strings.kilobyte);
		this.megabyteUnit = context.getString(Strings.megabyte);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ru.pelraro.uikit.dialog.DialogManager#formatProgress(java.lang.String, int, int)
	 */
	@Override
	protected String formatProgress(String format, int progress,
			int max) {
		// Progress is read as a byte count. For example, 1536 gives "1.5" with kilobyteUnit and
		// 3145728 gives "3" with megabyteUnit; sizeFormat keeps at most two decimals.
		double kilobytes = ((double) progress) / 1024;
		// Anything under one kilobyte, zero included, is shown as "1" with kilobyteUnit rather than a
		// fraction.
		if (kilobytes < 1) {
			return "1 " + this.kilobyteUnit;
		} else if (kilobytes < 1024) {
			return sizeFormat.format(kilobytes) + " " + this.kilobyteUnit;
		}
		return sizeFormat.format(kilobytes / 1024) + " " + this.megabyteUnit;
	}

}
