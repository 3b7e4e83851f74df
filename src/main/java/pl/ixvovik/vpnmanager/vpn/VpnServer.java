/*
 * Holds one VPN server's location, protocol and feature data and moves it between Android
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, with one flag byte marking whether the protocol list follows.
 * getDescriptionTitle and getDescriptionContent turn the raw fields into display text, and
 * SpinnerUtil groups and looks up servers by country, description title and DNS address.
 * isSelected is plain mutable state for list selection and is carried through parcels too.
 */
package pl.ixvovik.vpnmanager.vpn;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import pl.ixvovik.vpnmanager.models.VPNProtocol;

/**
 * Model class which will be used in different action to present VPN servers
 */
public class VpnServer implements Parcelable {

    private int id;
    private String name;

    private String country;
    private String city;
    private String locationDescription;
    /**
     * Free text of protocol names; isOpenVPNServer only searches it for the substring openvpn,
     * ignoring case.
     */
    private String supportedProtocols;

    /**
     * Used as the remote host when VpnProfileUtil builds a profile and as the lookup key in
     * SpinnerUtil's DNS searches.
     */
    private String dnsAddress;
    /**
     * Both availability fields hold text compared case-insensitively against yes by
     * getDescriptionContent; any other value counts as unavailable.
     */
    private String torrentAndP2PAvailability;
    private String smartVpnAvailability;
    /**
     * Either DNS server may be null or blank; VpnProfileUtil then substitutes the Config defaults.
     */
    private String dnsServer1;
    private String dnsServer2;

    private String ipAddress;

    // Field required for selection in servers' list
    private boolean isSelected;

    // Supported VPN protocols for given server
    private ArrayList<VPNProtocol> protocols;

    /**
     * Android uses this static CREATOR to rebuild servers and arrays of servers from a Parcel; it
     * must keep this exact name.
     */
    public static final Parcelable.Creator<VpnServer> CREATOR = new Parcelable.Creator<VpnServer>() {
        @Override
        public VpnServer createFromParcel(Parcel in) {
            return new VpnServer(in);
        }

        @Override
        public VpnServer[] newArray(int size) {
            return new VpnServer[size];
        }
    };

    public VpnServer() {
    }

    /**
     * Leaves locationDescription, the availability fields, the DNS servers and protocols null, so
     * callers must set them before using the description getters.
     */
    public VpnServer(int id, String name, String country, String city, String supportedProtocols, String dnsAddress, String ipAddress) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.city = city;
        this.supportedProtocols = supportedProtocols;
        this.dnsAddress = dnsAddress;
        this.ipAddress = ipAddress;
    }

    /**
     * Reads in the same sequence writeToParcel writes; reordering either side without the other
     * shifts every later value into the wrong field.
     */
    public VpnServer(Parcel in) {
        id = in.readInt();
        name = in.readString();
        country = in.readString();
        city = in.readString();
        locationDescription = in.readString();
        supportedProtocols = in.readString();
        dnsAddress = in.readString();
        torrentAndP2PAvailability = in.readString();
        smartVpnAvailability = in.readString();
        dnsServer1 = in.readString();
        dnsServer2 = in.readString();
        ipAddress = in.readString();
        isSelected = in.readByte() != 0;
        // A leading 0x01 means a protocol list follows; any other byte leaves protocols null,
        // mirroring the null check when writing.
        if (in.readByte() == 0x01) {
            protocols = new ArrayList<VPNProtocol>();
            in.readList(protocols, VPNProtocol.class.getClassLoader());
        } else {
            protocols = null;
        }
    }

    /**
     * Get VPN location description title
     * @return String
     */
    public String getDescriptionTitle(){

        // With city "Paris" and locationDescription "Streaming" the title is "Paris (Streaming)";
        // an empty description yields just "Paris". Requires locationDescription to be non-null.
        String location = locationDescription.equals("") ? "" : " (" + locationDescription + ")";

        return city + location;
    }

    /**
     * Get VPN content description
     * @return string
     */
    public String getDescriptionContent(){

        // Check if SmartVPN and/or Torrent Network is available
        String smartVPN = smartVpnAvailability.toLowerCase().equals("yes") ? "SmartVPN " : "";
        // Both available gives "SmartVPN Torrent Network"; only SmartVPN gives "SmartVPN " with a
        // trailing space; neither gives an empty string.
        String torrentNetwork = torrentAndP2PAvailability.toLowerCase().equals("yes") ? "Torrent Network" : "";

        // Return final VPN description
        return smartVPN + torrentNetwork;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSupportedProtocols() {
        return supportedProtocols;
    }

    public void setSupportedProtocols(String supportedProtocols) {
        this.supportedProtocols = supportedProtocols;
    }

    public String getDnsAddress() {
        return dnsAddress;
    }

    public void setDnsAddress(String dnsAddress) {
        this.dnsAddress = dnsAddress;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getLocationDescription() {
        return locationDescription;
    }

    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }

    public String getTorrentAndP2PAvailability() {
        return torrentAndP2PAvailability;
    }

    public void setTorrentAndP2PAvailability(String torrentAndP2PAvailability) {
        this.torrentAndP2PAvailability = torrentAndP2PAvailability;
    }

    public String getSmartVpnAvailability() {
        return smartVpnAvailability;
    }

    public void setSmartVpnAvailability(String smartVpnAvailability) {
        this.smartVpnAvailability = smartVpnAvailability;
    }

    public String getDnsServer1() {
        return dnsServer1;
    }

    public void setDnsServer1(String dnsServer1) {
        this.dnsServer1 = dnsServer1;
    }

    public String getDnsServer2() {
        return dnsServer2;
    }

    public void setDnsServer2(String dnsServer2) {
        this.dnsServer2 = dnsServer2;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public ArrayList<VPNProtocol> getProtocols() {
        return protocols;
    }

    public void setProtocols(ArrayList<VPNProtocol> protocols) {
        this.protocols = protocols;
    }

    @Override
    public String toString() {
        // Lists every scalar field but leaves out the protocol list.
        return "VpnServer{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", country='" + country + '\'' +
                ", city='" + city + '\'' +
                ", locationDescription='" + locationDescription + '\'' +
                ", supportedProtocols='" + supportedProtocols + '\'' +
                ", dnsAddress='" + dnsAddress + '\'' +
                ", torrentAndP2PAvailability='" + torrentAndP2PAvailability + '\'' +
                ", smartVpnAvailability='" + smartVpnAvailability + '\'' +
                ", dnsServer1='" + dnsServer1 + '\'' +
                ", dnsServer2='" + dnsServer2 + '\'' +
                ", ipAddress='" + ipAddress + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(locationDescription);
        dest.writeString(supportedProtocols);
        dest.writeString(dnsAddress);
        dest.writeString(torrentAndP2PAvailability);
        dest.writeString(smartVpnAvailability);
        dest.writeString(dnsServer1);
        dest.writeString(dnsServer2);
        dest.writeString(ipAddress);
        // The selection flag travels as a byte, 0x01 for true, and is read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (isSelected ? 0x01 : 0x00));
        // A presence byte precedes the list so a null list survives the round trip as null instead
        // of becoming empty.
        if (protocols == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(protocols);
        }
    }

    public boolean isOpenVPNServer(){
        // A value such as "OpenVPN, L2TP" returns true; supportedProtocols must be non-null.
        return getSupportedProtocols().toLowerCase().contains("openvpn");
    }
}
