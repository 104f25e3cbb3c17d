// Stand-in for com.github.pgreze.reactions.ReactionsConfigBuilder (android-reactions, not served): builds the
// reactions a popup offers.
package com.github.pgreze.reactions;

import android.content.Context;

public final class ReactionsConfigBuilder {
    private int[] reactions = new int[0];

    public ReactionsConfigBuilder(Context context) {
    }

    public ReactionsConfigBuilder withReactions(int[] reactions) {
        this.reactions = reactions.clone();
        return this;
    }

    public ReactionsConfig build() {
        return new ReactionsConfig(reactions);
    }
}
