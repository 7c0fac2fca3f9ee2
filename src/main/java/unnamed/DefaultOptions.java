/*
 * Builds the shared default AnalysisConfig once, at class load: a ConfigBuilder's options get
 * priority 4, aspect 0, a selection rule made of the primary tuner and preferred size strategy,
 * mode 0 and the standard range, and are then wrapped through OptionsSnapshot.copyOf.
 */
package unnamed;

public final class DefaultOptions {

    public static final AnalysisConfig defaults;

    static {
        NetTuner tuner = NetTuner.PRIMARY;
        SizeStrategy sizeStrategy = SizeStrategy.PREFERRED;

        SelectionRule selectionRule = new SelectionRule(tuner, sizeStrategy);
        ConfigBuilder builder = new ConfigBuilder(4);
        MutableOptions options = builder.options;

        options.insert(UseCaseOptions.PRIORITY, 4);
        options.insert(ImageOptions.ASPECT, 0);
        options.insert(ImageOptions.SELECTION_RULE, selectionRule);

        options.insert(AnalysisConfig.MODE, 0);
        options.insert(RangeOptions.RANGE, ValueRange.STANDARD);

        defaults = new AnalysisConfig(OptionsSnapshot.copyOf(options));
    }
}
