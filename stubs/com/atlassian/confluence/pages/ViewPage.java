/*
 * Stand-in for Confluence (the host program): shows one page as Confluence's page view would.
 * ViewPage SITE SPACEKEY "Page title" [name=value ...] reads the site folder into the stand-in's managers,
 * binds a servlet request for the view and prints the page as XHTML, running the macros that
 * atlassian-plugin.xml declares.
 */
package com.atlassian.confluence.pages;

import bucket.container.ContainerContext;
import bucket.container.ContainerManager;

import com.atlassian.confluence.renderer.PageContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.renderer.WikiStyleRenderer;
import com.atlassian.renderer.v2.macro.Macro;
import com.opensymphony.webwork.ServletActionContext;

import java.io.File;
import java.io.FileReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.radeox.engine.context.BaseRenderContext;
import org.radeox.macro.parameter.BaseMacroParameter;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewPage {
    private static final Pattern MACRO_TAG = Pattern.compile("\\{(\\w+)(?::([^}]*))?\\}");

    private static final ContainerContext container = ContainerManager.getInstance().getContainerContext();

    public static void main(String[] args) throws Exception {
        if (args.length < 3)
            throw new IllegalArgumentException("usage: ViewPage SITE SPACEKEY \"Page title\" [name=value ...]");
        loadSite(new File(args[0]));

        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/display/" + args[1] + "/" + args[2]);
        request.setSession(new MockHttpSession());
        for (int n = 3; n < args.length; n++) {
            String[] parameter = args[n].split("=", 2);
            String value = parameter.length > 1 ? parameter[1] : "";
            request.addParameter(parameter[0], value);
            if (parameter[0].equals("os_username"))
                request.setRemoteUser(value);
        }
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(new MockHttpServletResponse());
        ServletActionContext.setServletConfig(new MockServletConfig());

        Page page = ((PageManager) container.getComponent("pageManager")).getPage(args[1], args[2]);
        if (page == null)
            throw new IllegalArgumentException("No page \"" + args[2] + "\" in space " + args[1]);
        System.out.println(render(page.getContent(), page.toPageContext()));
    }

    /** Each folder is a space, each TITLE.txt a page, a folder TITLE its child pages, blog/TITLE.txt a blog post. */
    private static void loadSite(File site) throws Exception {
        for (File folder : sorted(site.listFiles(File::isDirectory))) {
            Space space = new Space(folder.getName(), folder.getName());
            ((SpaceManager) container.getComponent("spaceManager")).saveSpace(space);
            loadPages(space, folder, null);
            File[] posts = new File(folder, "blog").listFiles(ViewPage::isText);
            for (File post : sorted(posts))
                space.getBlogPosts().add(new BlogPost(space, title(post), read(post), new Date(post.lastModified())));
        }
        File usersFile = new File(site, "users.properties");
        if (usersFile.isFile()) {
            Properties users = new Properties();
            try (FileReader reader = new FileReader(usersFile)) {
                users.load(reader);
            }
            UserAccessor userAccessor = (UserAccessor) container.getComponent("userAccessor");
            for (String name : users.stringPropertyNames()) {
                userAccessor.addUser(name);
                for (String group : users.getProperty(name).split(","))
                    if (!group.trim().isEmpty())
                        userAccessor.addMembership(group.trim(), name);
            }
        }
    }

    private static void loadPages(Space space, File folder, Page parent) throws Exception {
        for (File file : sorted(folder.listFiles(ViewPage::isText))) {
            Page page = new Page(space, title(file), read(file), parent);
            space.getPages().add(page);
            File children = new File(folder, page.getTitle());
            if (children.isDirectory())
                loadPages(space, children, page);
        }
    }

    /** Text between macros goes through the wiki renderer; each declared macro runs on its parameters and body. */
    private static String render(String content, PageContext context) throws Exception {
        Map<String, String> macros = declaredMacros();
        StringBuilder out = new StringBuilder();
        Matcher tag = MACRO_TAG.matcher(content);
        int from = 0;
        int at = 0;
        // Confluence renders a page's wiki and its macros together in one pass of its renderer.
        // Here only the macro names declared in atlassian-plugin.xml are cut out and run, and each
        // stretch of text between them goes through convertWikiToXHtml separately.
        while (tag.find(at)) {
            String name = tag.group(1);
            at = tag.end();
            if (!macros.containsKey(name))
                continue;
            out.append(wiki(content.substring(from, tag.start()), context));
            String closing = "{" + name + "}";
            int close = content.indexOf(closing, tag.end());
            String body = close == -1 ? "" : content.substring(tag.end(), close);
            out.append(runMacro(macros.get(name), tag.group(2), body, context)).append('\n');
            from = at = close == -1 ? tag.end() : close + closing.length();
        }
        return out.append(wiki(content.substring(from), context)).toString();
    }

    private static String runMacro(String className, String params, String body, PageContext context) throws Exception {
        Object macro = Class.forName(className).getDeclaredConstructor().newInstance();
        if (macro instanceof Macro) {
            Map<String, String> parameters = new HashMap<>();
            int position = 0;
            for (String parameter : params == null ? new String[0] : params.split("\\|")) {
                int equals = parameter.indexOf('=');
                if (equals == -1)
                    parameters.put(String.valueOf(position++), parameter);
                else
                    parameters.put(parameter.substring(0, equals), parameter.substring(equals + 1));
            }
            return ((Macro) macro).execute(parameters, body, context);
        }
        BaseRenderContext renderContext = new BaseRenderContext();
        Map<String, Object> contextParameters = new HashMap<>();
        contextParameters.put("RENDER_CONTEXT", context);
        renderContext.setParameters(contextParameters);
        BaseMacroParameter parameter = new BaseMacroParameter(renderContext);
        parameter.setParams(params == null ? "" : params);
        parameter.setContent(body);
        StringWriter out = new StringWriter();
        ((org.radeox.macro.Macro) macro).execute(out, parameter);
        return out.toString();
    }

    private static Map<String, String> declaredMacros() throws Exception {
        Map<String, String> macros = new HashMap<>();
        NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ViewPage.class.getResourceAsStream("/atlassian-plugin.xml")).getElementsByTagName("macro");
        for (int n = 0; n < elements.getLength(); n++) {
            Element macro = (Element) elements.item(n);
            macros.put(macro.getAttribute("name"), macro.getAttribute("class"));
        }
        return macros;
    }

    private static String wiki(String text, PageContext context) {
        text = text.trim();
        return text.isEmpty() ? "" : ((WikiStyleRenderer) container.getComponent("wikiStyleRenderer")).convertWikiToXHtml(context, text) + "\n";
    }

    private static boolean isText(File file) {
        return file.isFile() && file.getName().endsWith(".txt");
    }

    private static String title(File file) {
        return file.getName().substring(0, file.getName().length() - ".txt".length());
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    private static File[] sorted(File[] files) {
        if (files == null)
            return new File[0];
        Arrays.sort(files);
        return files;
    }
}
