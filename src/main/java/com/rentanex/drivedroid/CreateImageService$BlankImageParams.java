package com.rentanex.drivedroid;

/**
 * Size is in bytes; path names the image file to create.
 */
class CreateImageService$BlankImageParams {
    public String path;
    public String fileSystem;
    public boolean partitionTable;
    public long size;

    CreateImageService$BlankImageParams(CreateImageService service) {
    }
}
