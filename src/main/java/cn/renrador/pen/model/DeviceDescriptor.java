package cn.renrador.pen.model;

/**
 * A pen paired with this device, known by its address.
 */
public class DeviceDescriptor {
    private final String address;

    public DeviceDescriptor(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
