// Stand-in for Glide's Target: where a loaded image goes.
package com.bumptech.glide.request.target;

public interface Target<R> {
}
