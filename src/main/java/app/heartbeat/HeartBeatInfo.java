package app.heartbeat;

/**
 * Type under which HeartBeatService is registered.
 */
public interface HeartBeatInfo {
}
