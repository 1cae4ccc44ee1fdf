/* Stand-in for Confluence (the host program): a macro that failed. */
package com.atlassian.renderer.v2.macro;

public class MacroException extends Exception {
}
