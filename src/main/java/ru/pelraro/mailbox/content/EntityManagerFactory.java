package ru.pelraro.mailbox.content;

import java.io.Serializable;

import ru.pelraro.mailbox.content.impl.CommonDataManager;

/**
 * Makes the manager of the entities T that belong to a container ID (a folder, a thread, a search
 * ...); it is kept in the events that outlive their screen.
 */
public interface EntityManagerFactory<T, ID> extends Serializable {

    EntityManager<T, ID> create(CommonDataManager dataManager);
}
