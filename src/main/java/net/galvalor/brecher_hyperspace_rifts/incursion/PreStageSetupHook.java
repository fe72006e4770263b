package net.galvalor.brecher_hyperspace_rifts.incursion;

/**
 * Callback invoked before a stage starts, given the stage's setup context.
 */
@FunctionalInterface
public interface PreStageSetupHook {

    /**
     * Receives the stage's setup context before the stage starts.
     */
    void onPreStageSetup(StageSetupContext context);
}
