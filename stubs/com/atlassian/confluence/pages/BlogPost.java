/* Stand-in for Confluence (the host program): a blog post of a space. */
package com.atlassian.confluence.pages;

import com.atlassian.confluence.spaces.Space;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BlogPost extends AbstractPage {
    /**
     * Fixed at construction, whereas Confluence's BlogPost takes its creation date through
     * setCreationDate.
     */
    private final Date creationDate;

    public BlogPost(Space space, String title, String content, Date creationDate) {
        super(space, title, content);
        this.creationDate = creationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getUrlPath() {
        return "/display/" + getSpace().getKey() + "/" + new SimpleDateFormat("yyyy/MM/dd").format(creationDate)
                + "/" + URLEncoder.encode(getTitle(), StandardCharsets.UTF_8);
    }
}
