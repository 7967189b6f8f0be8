// Stand-in for the Weex engine (Thanos fork): canvas image loader.
package com.taobao.gcanvas.bridges.weex;

public interface IGImageLoaderThanos {
}
