/*
 * Package-private base that passes a service class unchanged to BaseServiceInitializer.
 */
package ru.pelraro;

abstract class ServiceInitializer extends BaseServiceInitializer {
    protected ServiceInitializer(Class<?> serviceClass) {
        super(serviceClass);
    }
}
