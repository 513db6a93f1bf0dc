package app.belletro.core

/** Threshold secret sharing: split a secret into n shares of which any t
 * reconstruct it, and combine shares back into the secret.
 */
object Quorum {
    /** Split [secret] into [total] shares where any [threshold] reconstruct it.
     * Requires `1 ≤ threshold ≤ total ≤ 255`. */
    @JvmStatic
    fun split(secret: ByteArray, threshold: Int, total: Int): List<Share> =
        split(secret, threshold, total, SystemRandomSource())

    /** Reconstruct the secret from at least `threshold` shares. Shares must come
     * from the same split (matching set id), that many shares are required, and
     * indices must be distinct. */
    @JvmStatic
    fun combine(shares: List<Share>): ByteArray {
        // An empty list reports INSUFFICIENT_SHARES.
        val first = shares.firstOrNull()
            ?: throw QuorumException(QuorumError.INSUFFICIENT_SHARES)
        val setID = first.setID
        for (s in shares) {
            if (!s.setID.contentEquals(setID)) {
                throw QuorumException(QuorumError.MISMATCHED_SET)
            }
        }
        val indices = shares.map { it.index }
        // Distinct indices keep every x_j ⊕ x_m nonzero, so den is always invertible.
        if (indices.toSet().size != indices.size) {
            throw QuorumException(QuorumError.DUPLICATE_SHARE_INDEX)
        }
        // Threshold is read from the first share only; other shares' threshold fields are not
        // compared.
        val k = first.threshold
        if (shares.size < k) {
            throw QuorumException(QuorumError.INSUFFICIENT_SHARES)
        }
        // Use the first k shares (e.g. shares[0..<k]).
        val use = shares.subList(0, k)
        // Shares beyond the first k are ignored and never checked.
        val payloadLen = use[0].payload.size
        for (s in use) {
            if (s.payload.size != payloadLen) {
                throw QuorumException(QuorumError.RECONSTRUCTION_FAILED)
            }
        }

        val xs = IntArray(k) { use[it].index and 0xFF }
        val out = ByteArray(payloadLen)

        // Each byte is interpolated on its own, using the same x values.
        for (b in 0 until payloadLen) {
            var acc = 0
            for (j in 0 until k) {
                val xj = xs[j]
                val yj = use[j].payload[b].toInt() and 0xFF
                // Lagrange basis ℓ_j evaluated at x = 0:
                //   ℓ_j(0) = Π_{m≠j} (0 ⊕ x_m)/(x_j ⊕ x_m) = Π_{m≠j} x_m · inv(Π_{m≠j} (x_j ⊕ x_m))
                var num = 1
                var den = 1
                for (m in 0 until k) {
                    if (m == j) continue
                    val xm = xs[m]
                    num = GF256.mul(num, xm)          // 0 ⊕ x_m == x_m
                    den = GF256.mul(den, xj xor xm)   // x_j ⊕ x_m (also nonzero since x_m != x_j)
                }
                val lj = GF256.mul(num, GF256.inv(den))
                acc = acc xor GF256.mul(yj, lj)
            }
            out[b] = acc.toByte()
        }

        // Strip padding and verify the integrity checksum — wrong shares or any
        // corruption throw here instead of silently returning garbage.
        return Envelope.unwrap(out)
    }

    /** The core split implementation, with an injectable RNG so tests can drive
     * it with a [SeededRandomSource] and assert byte-exact determinism.
     */
    internal fun split(
        secret: ByteArray,
        threshold: Int,
        total: Int,
        rng: RandomSource,
    ): List<Share> {
        // Every range failure maps to INVALID_THRESHOLD; total ≤ 255 keeps each x a nonzero byte.
        if (threshold < 1 || total < 1 || threshold > total || total > 255) {
            throw QuorumException(QuorumError.INVALID_THRESHOLD)
        }

        // Random draw order is setID, then padding, then coefficients per byte; reordering changes
        // seeded output.
        val setID = rng.nextBytes(16)
        val blob = Envelope.wrap(secret, rng)
        val payloadLen = blob.size

        // payloads[j][b] — share j's byte for envelope byte b.
        val payloads = Array(total) { ByteArray(payloadLen) }

        for (b in 0 until payloadLen) {
            // Polynomial f_b(x) = S + c1·x + c2·x² + ... + c_{t-1}·x^{t-1}
            // Constant term = that envelope byte, so f(0) = S_b; the other coefficients are random.
            val coefs = if (threshold > 1) rng.nextBytes(threshold - 1) else ByteArray(0)

            // With threshold 1 coefs is empty, so every payload equals the envelope.
            for (j in 0 until total) {
                val x = j + 1 // x ∈ 1..n, never 0
                var y = blob[b].toInt() and 0xFF
                var xPow = 1
                for (coef in coefs) {
                    // xPow walks x, x², x³…; e.g. x = 2, t = 3 gives y = S ⊕ c1·2 ⊕ c2·4.
                    xPow = GF256.mul(xPow, x)
                    y = y xor GF256.mul(coef.toInt() and 0xFF, xPow)
                }
                payloads[j][b] = y.toByte()
            }
        }

        // All shares receive the same setID array; index j + 1 equals the x used above.
        return List(total) { j ->
            Share(
                setID,
                threshold,
                total,
                j + 1,
                payloads[j],
            )
        }
    }
}
