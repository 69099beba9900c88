// Stand-in for the game/loader API this mod is built against (not the real library): only the members the mod calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    /** create(seed) */
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public boolean m_188499_() {
                return random.nextBoolean();
            }
        };
    }

    /** nextInt(bound) */
    int m_188503_(int bound);

    /** nextFloat */
    float m_188501_();

    /** nextDouble */
    double m_188500_();

    /** nextBoolean */
    boolean m_188499_();
}
