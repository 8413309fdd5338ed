package ru.pelraro.mailbox.content;

import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.MailCommand;
import ru.pelraro.mailbox.cmd.database.AdvertisingContentInfo;
import ru.pelraro.mailbox.cmd.server.AdsCommand;
import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * The app's advertising: refresh loads the advertising of a location from the server into the
 * database (the stored one stays when that fails) and selects it; a single-command listener is
 * told each step, the selection's result being a CommonResponse with the stored advertising.
 */
public class AdsManager {

    private final CommonDataManager mDataManager;

    public AdsManager(CommonDataManager dataManager) {
        mDataManager = dataManager;
    }

    public EntityManager.EntityLoader<MailCommand> refresh(final AdvertisingContentInfo info) {
        return new EntityManager.EntityLoader<MailCommand>(mDataManager) {
            @Override
            protected MailCommand onLoad() {
                CommandGroup group = new CommandGroup();
                group.addCommand(new AdsCommand(mDataManager.getContext(), info));
                group.addCommand(info.createSelectCommand(mDataManager.getContext()));
                submit(group);
                return group;
            }
        };
    }
}
