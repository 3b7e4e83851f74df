/*
 * Models one VPN transport choice as a type of UDP, TCP or AUTO, a port string and a used flag,
 * and is passed between Android components as a Parcelable. The string constructor goes through
 * the setters, so its type and port are normalised.
 */
package pl.ixvovik.vpnmanager.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.config.Config;

public class VPNProtocol implements Parcelable {

    private String type;
    private String port;
    private boolean hasBeenUsed = false;

    /**
     * Reads type, port and the used flag in the same order writeToParcel writes them; the values
     * are stored as read, without the setters' normalisation.
     */
    public VPNProtocol(Parcel in) {
        this.type = in.readString();
        this.port = in.readString();
        this.hasBeenUsed = in.readByte() != 0;
    }

    public VPNProtocol(String type, String port) {
        this.setType(type);
        this.setPort(port);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        // The match ignores case, and any other value, e.g. "tls", becomes TCP; a null type throws
        // from toLowerCase.
        switch (type.toLowerCase()) {
            case "udp":
                this.type = "UDP";
                break;
            case "auto":
                this.type = "AUTO";
                break;
            default:
                this.type = "TCP";
                break;
        }
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        // The port must parse as an int or parseInt throws NumberFormatException; zero or
        // negative, e.g. "0" for AUTO, is replaced by Config.DEFAULT_PORT, otherwise the given
        // string is kept.
        this.port = Integer.parseInt(port) <= 0 ? Config.DEFAULT_PORT : port;
    }

    public boolean hasBeenUsed() {
        return hasBeenUsed;
    }

    public void setHasBeenUsed(boolean hasBeenUsed) {
        this.hasBeenUsed = hasBeenUsed;
    }

    public String getDescription(){
        // Gives "Auto" for AUTO, otherwise type and port, e.g. "UDP 443".
        return getType().equals("AUTO") ? "Auto" : getType().toUpperCase()+" "+getPort();
    }

    @Override
    public String toString() {
        return "VPNProtocol{" +
                "hasBeenUsed=" + hasBeenUsed +
                ", port='" + port + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.type);
        dest.writeString(this.port);
        dest.writeByte((byte) (this.hasBeenUsed ? 1 : 0));
    }

    public static final Creator<VPNProtocol> CREATOR = new Creator<VPNProtocol>() {
        @Override
        public VPNProtocol createFromParcel(Parcel in) {
            return new VPNProtocol(in);
        }

        @Override
        public VPNProtocol[] newArray(int size) {
            return new VPNProtocol[size];
        }
    };

    /**
     * Builds a new list of nine entries, AUTO first, then a UDP and TCP pair for each of ports
     * 443, 80, 1194 and 53.
     */
    public static ArrayList<VPNProtocol> getDefaultProtocols() {
        ArrayList<VPNProtocol> vpnProtocols = new ArrayList<>();

        vpnProtocols.add(new VPNProtocol("AUTO", "0"));
        vpnProtocols.add(new VPNProtocol("UDP", "443"));
        vpnProtocols.add(new VPNProtocol("TCP", "443"));
        vpnProtocols.add(new VPNProtocol("UDP", "80"));
        vpnProtocols.add(new VPNProtocol("TCP", "80"));
        vpnProtocols.add(new VPNProtocol("UDP", "1194"));
        vpnProtocols.add(new VPNProtocol("TCP", "1194"));
        vpnProtocols.add(new VPNProtocol("UDP", "53"));
        vpnProtocols.add(new VPNProtocol("TCP", "53"));

        return vpnProtocols;
    }
}
