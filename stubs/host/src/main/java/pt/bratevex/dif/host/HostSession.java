/*
 * Stand-in for the DIF host's session: one per HTTP session, with its attributes and the user
 * signed in by the host's plain sign-in (users, passwords and groups in the settings).
 */
package pt.bratevex.dif.host;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import pt.bratevex.dif.controller.interfaces.IDIFSession;
import pt.bratevex.dif.controller.interfaces.IDIFUser;
import pt.bratevex.utils.config.PropertiesConfigurations;

/**
 * The session of an HTTP session
 */
public class HostSession implements IDIFSession {

	/**
	 * A user of the settings: "host.users.&lt;id&gt;=&lt;password&gt;:&lt;comma separated groups&gt;"
	 */
	public static class User implements IDIFUser {

		private final String id;
		private final Set<String> groups;

		User(String id, Set<String> groups) {
			this.id = id;
			this.groups = groups;
		}

		@Override
		public String getID() {
			return id;
		}

		/**
		 * @return whether the user belongs to the group
		 */
		public boolean isInGroup(String group) {
			return groups.contains(group.trim());
		}
	}

	private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

	private volatile User user;

	/**
	 * @return the session of the HTTP session, made on first use
	 */
	static HostSession of(HttpSession httpSession) {
		synchronized (httpSession) {
			HostSession session = (HostSession) httpSession.getAttribute(HostSession.class.getName());

			if (session == null) {
				session = new HostSession();
				httpSession.setAttribute(HostSession.class.getName(), session);
			}
			return session;
		}
	}

	/**
	 * Signs in the user of an HTTP Basic "Authorization" header, or signs out when the header's
	 * user or password is wrong
	 */
	void signIn(String authorization) {
		User signedIn = null;

		if (authorization.startsWith("Basic ")) {
			String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
			String setting = PropertiesConfigurations.getSettings().getProperty("host.users." + credentials[0]);

			if (credentials.length == 2 && setting != null) {
				String[] passwordAndGroups = setting.split(":", 2);

				if (passwordAndGroups[0].equals(credentials[1]))
					signedIn = new User(credentials[0], new HashSet<String>(
							Arrays.asList(passwordAndGroups.length == 2 ? passwordAndGroups[1].trim().split("\\s*,\\s*") : new String[0])));
			}
		}
		user = signedIn;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public void addAttribute(String name, Object value) {
		if (value == null)
			attributes.remove(name);
		else
			attributes.put(name, value);
	}

	@Override
	public User getUser() {
		return user;
	}
}
