/*
 * Immutable integer width and height with value equality, hash and readable text; getWidthValue
 * and getHeightValue return the same fields as the plain getters.
 */
package app.util.geometry;

public final class IntSize {
    public final int width;
    public final int height;

    public IntSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getWidthValue() {
        return this.width;
    }

    /**
     * Uses only the arguments, not this instance's fields.
     */
    public final IntSize copy(int width, int height) {
        return new IntSize(width, height);
    }

    public final int getHeightValue() {
        return this.height;
    }

    /**
     * True for the same reference, or for another IntSize with equal width and height; null and
     * other types give false.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof IntSize) {
                IntSize size = (IntSize)other;
                if (this.width == size.width && this.height == size.height) {
                    return true;
                }

                return false;
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Width times 31 plus height, e.g. 2x3 gives 65; distinct sizes such as 1x0 and 0x31 share a
     * hash.
     */
    public int hashCode() {
        return this.width * 31 + this.height;
    }

    public String toString() {
        return "Size(width=" + this.width + ", height=" + this.height + ")";
    }
}
