// Stand-in for com.github.pgreze.reactions.ReactionsConfig (android-reactions, not served): the reactions a popup
// offers, as drawable resource ids in order.
package com.github.pgreze.reactions;

public final class ReactionsConfig {
    final int[] reactions;

    ReactionsConfig(int[] reactions) {
        this.reactions = reactions;
    }
}
