package ru.pelraro.mailbox.content;

/**
 * Lets a visitor see the pending actions it holds.
 */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    interface Visitor {
        void visit(Detachable<?> detachable);
    }
}
