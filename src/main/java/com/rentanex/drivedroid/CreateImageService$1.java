package com.rentanex.drivedroid;

import java.util.HashMap;

// Available file systems by display name; "None" leaves the image unformatted
final class CreateImageService$1 extends HashMap<String, CreateImageService$FileSystem> {{
    // Unknown names also yield null from get, so they skip formatting.
    put("None", null);
    put("FAT", new CreateImageService$FatFileSystem());
}};
