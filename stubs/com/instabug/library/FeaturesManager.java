// Stand-in for the bug-reporting SDK's class (Instabug, not served here): which features are on (all off at first).
package com.instabug.library;

import java.util.EnumMap;

public final class FeaturesManager {
    private static final FeaturesManager instance = new FeaturesManager();
    private final EnumMap<Feature, Feature.State> states = new EnumMap<>(Feature.class);

    public static FeaturesManager getInstance() {
        return instance;
    }

    public Feature.State getFeatureState(Feature feature) {
        Feature.State state = states.get(feature);
        return state == null ? Feature.State.DISABLED : state;
    }

    public void setFeatureState(Feature feature, Feature.State state) {
        states.put(feature, state);
    }
}
