package ru.pelraro.fragments.mailbox;

/**
 * A page of the mailbox's message pager.
 */
public abstract class AbstractMailboxFragment extends AbstractAccessFragment {
}
