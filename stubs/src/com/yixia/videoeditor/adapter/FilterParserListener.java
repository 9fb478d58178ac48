// Stand-in for the yixia video SDK's filter parser listener (com.yixia.videoeditor.adapter.FilterParserListener):
// receives the parser's events (what, value).
package com.yixia.videoeditor.adapter;

public interface FilterParserListener {
    void onFilterParserEvent(int what, int value);
}
