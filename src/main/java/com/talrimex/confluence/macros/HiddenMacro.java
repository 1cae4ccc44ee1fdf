/*
 * Provides the wiki macro named hidden, whose HTML generator ignores every parameter it is given
 * and returns an empty string, so a use of the macro adds no markup of its own to the page.
 */
package com.talrimex.confluence.macros;

import com.atlassian.renderer.macro.macros.AbstractHtmlGeneratingMacro;

import java.io.IOException;

import org.radeox.macro.parameter.MacroParameter;

public class HiddenMacro extends AbstractHtmlGeneratingMacro {

    /**
     * @see org.radeox.macro.Macro#getName()
     */
    public String getName() {
        return "hidden";
    }

    /**
     * @see com.atlassian.renderer.macro.macros.AbstractHtmlGeneratingMacro#getHtml(org.radeox.macro.parameter.MacroParameter)
     */
    protected String getHtml(MacroParameter parameter) throws IllegalArgumentException, IOException {
        
        return "";
    }

}
