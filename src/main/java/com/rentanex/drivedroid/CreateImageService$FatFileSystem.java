package com.rentanex.drivedroid;

import de.waldheinz.fs.BlockDevice;
import de.waldheinz.fs.fat.FatFileSystem;
import de.waldheinz.fs.fat.FatType;
import de.waldheinz.fs.fat.SuperFloppyFormatter;

import java.io.IOException;

/**
 * Formats the whole block device as FAT, choosing the variant by size.
 */
public class CreateImageService$FatFileSystem implements CreateImageService$FileSystem {
    @Override
    public final void format(BlockDevice blockDevice)
            throws IOException {
        final SuperFloppyFormatter superFloppyFormatter = SuperFloppyFormatter.get(blockDevice);
        final long sectorCount = blockDevice.getSize() / 512L;

        // pick the FAT variant from the number of 512 byte sectors
        if (sectorCount <= 8400) {
            superFloppyFormatter.setFatType(FatType.FAT12);
        } else if (sectorCount <= 66600) {
            superFloppyFormatter.setFatType(FatType.FAT16);
        } else {
            superFloppyFormatter.setFatType(FatType.FAT32);
        }

        DLog.debug("Using " + superFloppyFormatter.getFatType().toString() + " with " + sectorCount +
            " sectors to format FAT");

        final FatFileSystem fs = superFloppyFormatter.format();
        fs.getRoot().flush();
        fs.flush();
    }
}
