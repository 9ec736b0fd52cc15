/*
 * Answers the "getTopMenu" action with the menu for the logged-in user's group, built by TopMenu
 * and kept in a Guava LoadingCache. Any other action raises IllegalArgumentException, which
 * BaseServlet renders with message.xsl.
 */
package com.norteto.plates.ztl;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.norteto.acl.User;
import com.norteto.plates.ServletUtil;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ConfigServlet extends BaseServlet {

	private static final long serialVersionUID = 1L;
	/**
	 * The builder sets no size or expiry limit, so each group's menu is built on its first request
	 * and then reused for the life of the servlet. Loader failures surface from get as
	 * ExecutionException.
	 */
	private final LoadingCache<String, String> topmenus = CacheBuilder.newBuilder()
			.build(new CacheLoader<String, String>() {
				private TopMenu tm = new TopMenu();
				@Override
				public String load(String group) throws Exception {
					return tm.apply(group);
				}
			});

	public ConfigServlet() throws IOException, ParserConfigurationException, SAXException {
		super("message.xsl");
	}

	protected String process(HttpServletRequest request) throws ExecutionException {
		final String actionName = ServletUtil.getParameter(".action", request);
		if ("getTopMenu".equals(actionName)) {
			final User user = (User)request.getSession().getAttribute("user");
			final String group = user.getGroupName();
			return topmenus.get(group);
		} else {
			throw new IllegalArgumentException("Azione non prevista: " + actionName + ".");
		}
	}

}
