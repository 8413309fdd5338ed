package ru.pelraro.fragments.mailbox;

/**
 * The base of the mailbox screens' fragments that run access events.
 */
public abstract class BaseMailboxFragment extends AbstractAccessFragment {
}
