package app.heartbeat;

/**
 * A source of heart beats handed to HeartBeatService.
 */
public interface HeartBeatSource {
}
