/*
 * Holds the data of one MIDlet suite: seven string attributes in fixed slots of an array, icon
 * bytes, data size, version, authorization values, a trusted flag and the MIDlet entries.
 * parseVersion turns a version string into a Version, which supports comparing and printing. The
 * nested MIDletInfo describes a single MIDlet entry, and MIDletPush returns a push connection URL
 * from its items.
 */
package com.valvalio.auer.Monkey_zh.installer;

public class MIDletSuite {

    private static final String MIDLET_VERSION_PATTERN = 
        "([0-9]{1,2}\\.[0-9]{1,2}\\.[0-9]{1,2})|([0-9]{1,2}\\.[0-9]{1,2})";

    private String     mFolderName;
    /**
     * Slots 0 to 6 are name, root, JAD URL, JAR URL, web site, vendor and description, so an array
     * passed in from elsewhere needs at least seven entries.
     */
    private String[]   mAttributes;
    private byte[]     mIcon;
    private long        mDataSize;
    private Version    mVersion;
    private long        mAuthorized;
    private String     mAuthorizedBy;
    private MIDletInfo[] mMIDlets;
    private boolean    mTrusted;
    private long        mUnknowValue;
    /**
     * parse version
     */
    public static Version parseVersion(String versionString) {
        // Null is returned for a null string or one that does not match the pattern.
        Version version = null;
        // check midlet version is legal or not
        if ((versionString != null) && versionString.matches(MIDLET_VERSION_PATTERN)) {
            String[] strVersionUnit = versionString.split("\\.");

            // Two-part versions leave the third byte at 0, so "1.2" is stored as {1, 2, 0} and
            // prints as "1.2.0".
            int len = 2;
            if (strVersionUnit.length == 3) {
                len = 3;
            }

            // Each part is at most 99 under the pattern, so it fits in a signed byte.
            byte[] items = new byte[3];
            for (int i = 0; i < len; i++) {
                items[i] = (byte) Integer.parseInt(strVersionUnit[i]);
                if (items[i] < 0) {
                    return version;
                }
            }
            version = new Version(items);
        }
        return version;
    }

    /**
     * Only the attribute array is created here, and every other field keeps its Java default until
     * a setter is called.
     */
    public MIDletSuite() {
        mAttributes = new String[7];
    }

    /**
     * Stores the caller's arrays as given and leaves the folder name unset.
     */
    MIDletSuite(
            String[] attributes, 
            byte[] icon, 
            long    dataSize, 
            Version version, 
            long    unknowValue, 
            MIDletInfo[] midlets,
            long     authorized,
            String authorizedBy, 
            boolean trusted) {

        mAttributes   = attributes;
        mIcon = icon;
        mDataSize     = dataSize;
        mVersion      = version;
        mMIDlets      = midlets;
        mAuthorized   = authorized;
        mAuthorizedBy = authorizedBy;
        mTrusted      = trusted;
        mUnknowValue = unknowValue;
    }

    public void setFolderName(String name) {
        mFolderName = name;
    }

    public String getFolderName() {
        return mFolderName;
    }

    public MIDletInfo[] getMIDlets() {
        return mMIDlets;
    }

    public void setMIDlets(MIDletInfo[] midlets) {
        mMIDlets = midlets;
    }

    public byte[] getIcon() {
        return mIcon;
    }

    public void setIcon(byte[] icon) {
        mIcon = icon;
    }

    public long getDataSize() {
        return mDataSize;
    }

    /**
     * The int argument is widened into the long field; the same holds for setAuthorized.
     */
    public void setDataSize(int dataSize) {
        mDataSize = dataSize;
    }

    public Version getVersion() {
        return mVersion;
    }

    public void setVersion(Version version) {
        mVersion = version;
    }

    public long getAuthorized() {
        return mAuthorized;
    }

    public void setAuthorized(int authorized) {
        mAuthorized = authorized;
    }

    public String getAuthorizedBy() {
        return mAuthorizedBy;
    }

    public void setAuthorizedBy(String authorizedBy) {
        mAuthorizedBy = authorizedBy;
    }

    public String getName() {
        return mAttributes[0];
    }

    public void setName(String name) {
        mAttributes[0] = name;
    }

    public String getRoot() {
        return mAttributes[1];
    }

    public void setRoot(String root) {
        mAttributes[1] = root;
    }

    public String getJadURL() {
        return mAttributes[2];
    }

    public void setJadURL(String jadURL) {
        mAttributes[2] = jadURL;
    }

    public String getJarURL() {
        return mAttributes[3];
    }

    public void setJarURL(String jarURL) {
        mAttributes[3] = jarURL;
    }

    public String getWebSite() {
        return mAttributes[4];
    }

    public void setWebSite(String webSite) {
        mAttributes[4] = webSite;
    }

    public String getVendor() {
        return mAttributes[5];
    }

    public void setVendor(String vendor) {
        mAttributes[5] = vendor;
    }

    public String getDescription() {
        return mAttributes[6];
    }

    public void setDescription(String desc) {
        mAttributes[6] = desc;
    }

    public boolean isTrusted() {
        return mTrusted;
    }

    public void setUnknownValue(long mUnknowValue) {
        this.mUnknowValue = mUnknowValue;
    }

    public long getUnknownValue() {
        return mUnknowValue;
    }

    /**
     * Version define
     */
    public static class Version {
        private byte[] mItems;

        private Version(byte[] items) {
            mItems = items;
        }

        /**
         * The parameter type is Version, so this overloads Object.equals rather than overriding
         * it, and it compares all three bytes.
         */
        public boolean equals(Version other) {
            return ( (mItems[0] == other.mItems[0]) && 
                     (mItems[1] == other.mItems[1]) && 
                     (mItems[2] == other.mItems[2]) );
        }

        /**
         * Compares part by part and returns -1, 0 or 1 at the first difference: 1.2.0 against
         * 1.10.0 returns -1 at the second part, since 2 < 10.
         */
        public int compare(Version other) {
            int result = 0;

            if (mItems[0] > other.mItems[0]) {
                return 1;
            }

            if (mItems[0] < other.mItems[0]) {
                return -1;
            }

            if (mItems[1] > other.mItems[1]) {
                return 1;
            }

            if (mItems[1] < other.mItems[1]) {
                return -1;
            }

            if (mItems[2] > other.mItems[2]) {
                return 1;
            }

            if (mItems[2] < other.mItems[2]) {
                return -1;
            }

            return result;
        }

        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(mItems[0]).append(".").append(mItems[1]);
            // Parsed values are never negative, so the third part is always printed, including 0.
            if (mItems[2] >= 0) {
                buf.append(".").append(mItems[2]);
            }
            return buf.toString();
        }
    }

    public static class MIDletInfo {
        private String mName;
        private byte[] mIcon;
        private String mClassName;
        private String mStrIcon;

        /**
         * Delegates with an empty class name, which leaves mStrIcon null.
         */
        public MIDletInfo(String name, byte[] icon) {
            this(name, icon, "");
        }

        public MIDletInfo(String name, 
                byte[] icon, 
                String strIcon,
                String className) {
            mName = name;
            mIcon = icon;
            mStrIcon = strIcon; 
            mClassName = className;
        }

        /**
         * Leaves mStrIcon null until setStrIcon is called.
         */
        MIDletInfo(String name, 
                byte[] icon, 
                String className) {
            mName = name;
            mIcon = icon;
            mClassName = className;
        }

        public String getName() {
            return mName;
        }

        public byte[] getIcon() {
            return mIcon;
        }

        public String getClassName() {
            return mClassName;
        }

        public void setStrIcon(String mStrIcon) {
            this.mStrIcon = mStrIcon;
        }

        public String getStrIcon() {
            return mStrIcon;
        }
    }

    public static class MIDletPush {

        private String[] items;

        /**
         * Gives the first item only when there are exactly three items, and null in every other
         * case.
         */
        public String getConnectionUrl() {
            return ((items != null) && (items.length ==3)) ? items[0] : null;
        }
    }

}
