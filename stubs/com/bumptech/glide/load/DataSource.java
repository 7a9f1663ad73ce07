// Stand-in for Glide's DataSource: where a loaded image came from (always fetched from the URL here).
package com.bumptech.glide.load;

public enum DataSource {
    REMOTE
}
