/* Stand-in for Confluence (the host program): the context a page is rendered in. */
package com.atlassian.renderer;

public class RenderContext {
}
