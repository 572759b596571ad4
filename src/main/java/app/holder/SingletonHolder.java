package app.holder;

// holds the shared DataFactory instance
final class SingletonHolder {

    /**
     * Built once when this class is first initialised, so the JVM's class-initialisation lock
     * makes creation thread-safe.
     */
    private static final DataFactory INSTANCE = new DataFactory();

    static DataFactory getInstance() {
        return INSTANCE;
    }
}
