/* Stand-in for Confluence (the host program): a wiki macro that the renderer runs with its parameters and body. */
package com.atlassian.renderer.v2.macro;

import com.atlassian.renderer.RenderContext;
import com.atlassian.renderer.v2.RenderMode;

import java.util.Map;

public interface Macro {
    boolean isInline();

    boolean hasBody();

    RenderMode getBodyRenderMode();

    String execute(Map parameters, String body, RenderContext renderContext) throws MacroException;
}
