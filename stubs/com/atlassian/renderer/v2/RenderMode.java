/* Stand-in for Confluence (the host program): how a macro's body is rendered before the macro gets it. */
package com.atlassian.renderer.v2;

public class RenderMode {
    public static final RenderMode NO_RENDER = new RenderMode();
}
