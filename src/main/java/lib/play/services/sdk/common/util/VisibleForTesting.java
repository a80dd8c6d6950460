package lib.play.services.sdk.common.util;

/** Marks a member that is wider than its use needs, so that tests can reach it. */
public @interface VisibleForTesting {
}
