/*
 * Immutable description of a logical unit: its title and path, plus two enums for its CD-ROM
 * capability (None, CdromIndex or CdromSwitch) and its read-only capability. Every field is final
 * and set only by the constructor.
 */
package com.rentanex.drivedroid.models.data;

public class LogicalUnit {
    public final String title;
    public final String path;
    public final CdromCapability cdromCapability;
    public final ReadOnlyCapability readOnlyCapability;

    public LogicalUnit(
            String title,
            String path,
            CdromCapability cdromCapability,
            ReadOnlyCapability readOnlyCapability) {

        this.title = title;
        this.path = path;
        this.cdromCapability = cdromCapability;
        this.readOnlyCapability = readOnlyCapability;
    }

    public enum CdromCapability {
        None,
        CdromIndex,
        CdromSwitch
    }

    public enum ReadOnlyCapability {
        None,
        ReadOnly
    }
}
