// Stand-in for the Paper API type org.bukkit.persistence.PersistentDataType: only the members MrUltimateJobs calls.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /**
     * Unlike Bukkit's types, this one has no toPrimitive or fromPrimitive step, so values are
     * stored exactly as given.
     */
    class PrimitivePersistentDataType<P> implements PersistentDataType<P, P> {
        private final Class<P> primitiveType;

        PrimitivePersistentDataType(Class<P> primitiveType) {
            this.primitiveType = primitiveType;
        }

        @Override
        public Class<P> getPrimitiveType() {
            return primitiveType;
        }

        @Override
        public Class<P> getComplexType() {
            return primitiveType;
        }
    }
}
