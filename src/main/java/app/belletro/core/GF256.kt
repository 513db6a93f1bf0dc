package app.belletro.core

/** The finite field GF(2⁸) under the Rijndael polynomial x⁸+x⁴+x³+x+1. Pure,
 * dependency-free arithmetic — `mul` is carry-less (Russian-peasant) modular
 * multiplication; inversion is `a⁻¹ = a²⁵⁴` (uniform, no branches/tables).
 */
internal object GF256 {
    /** Carry-less multiply reduced mod the Rijndael polynomial. Result in 0..255. */
    fun mul(a: Int, b: Int): Int {
        var aa = a and 0xFF
        var bb = b and 0xFF
        var result = 0

        // Always eight rounds with no branch on operand values; e.g. mul(0x57, 0x83) = 0xC1.
        repeat(8) {
            // Add aa when the low bit of bb is set, selected by mask instead of a branch.
            result = result xor ((-(bb and 1)) and 0xFF and aa)
            // Shift left; fold in the reduction polynomial when the high bit was set.
            aa = ((aa shl 1) and 0xFF) xor ((-((aa shr 7) and 1)) and 0x1B)
            bb = bb shr 1
        }
        return result and 0xFF
    }

    /** Multiplicative inverse via exponentiation a²⁵⁴ (a⁻¹ for a≠0; in GF(2⁸)
     * a²⁵⁴ = a⁻¹). Defined for a≠0 — only used on nonzero x_j.
     */
    fun inv(a: Int): Int = pow(a, 254)

    /** `a` raised to the low 8 bits of [exponent] by square-and-multiply. */
    fun pow(a: Int, exponent: Int): Int {
        var base = a and 0xFF
        // Only the low 8 bits are used, which is enough for 254.
        var e = exponent and 0xFF
        // pow(a, 0) is 1; inv(0) comes out 0 because 0²⁵⁴ = 0.
        var result = 1
        repeat(8) {
            // Select the multiplied value by mask instead of a branch.
            val mask = -(e and 1) and 0xFF
            // mask is 0xFF or 0, so result either takes the product or keeps itself.
            result = (result and mask.inv() and 0xFF) or (mul(result, base) and mask)
            base = mul(base, base)
            e = e shr 1
        }
        return result and 0xFF
    }
}
