package app.util

/**
 * Walks up to Object and makes even private fields readable; for a static field the target is
 * ignored.
 */
internal object ReflectionUtils {
    /**
     * Reads the field declared under this name in the target's class or the nearest superclass;
     * throws NoSuchElementException when none declares it.
     */
    fun getField(name: String, target: Any): Any? =
        generateSequence<Class<*>>(target.javaClass) { it.superclass }
            .firstNotNullOf { type -> type.declaredFields.find { it.name == name } }
            .apply { isAccessible = true }
            .get(target)
}
