/*
 * Holds a share's subject and text plus include flags that all start false; Serializable, so it
 * can be stored as an Intent or Bundle extra.
 */
package com.dradatro.android.common.sharing;

import java.io.Serializable;

public final class ShareOptions implements Serializable {
    public String subject;
    public String text;
    public boolean includeImage = false;
    public boolean includeLocation = false;
    public boolean includeLink = false;
    public boolean includeTags = false;
    public boolean includeTitle = false;
    public boolean includeUrl = false;
}
