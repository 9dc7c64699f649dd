package com.rentanex.drivedroid;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;

/**
 * Formats a block device; a null FileSystem in the map means no formatting.
 */
public interface CreateImageService$FileSystem {
    void format(BlockDevice blockDevice) throws IOException;
}
