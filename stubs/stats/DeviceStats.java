package stats;

/**
 * Device facts gathered while the app runs. There is no statistics backend: it records what it is told.
 */
public final class DeviceStats {
    private static final DeviceStats INSTANCE = new DeviceStats();

    private DeviceInfo.ArSupport arSupport = DeviceInfo.ArSupport.UNKNOWN;

    public static DeviceStats getInstance() {
        return INSTANCE;
    }

    public void setArSupport(DeviceInfo.ArSupport arSupport) {
        this.arSupport = arSupport;
    }
}
