/*
 * Public fields with no behaviour: paging numbers, keyword, a return code and the list of songs.
 */
package com.cymerel.player.mp3.model;

import java.util.List;

public class QQMusicSearchResultJson {
    public int curnum;
    public int curpage;
    public String keyword;
    public List<QQMusicSongJson> list;
    public int perpage;
    public int retcode;
    public int totalnum;
}
