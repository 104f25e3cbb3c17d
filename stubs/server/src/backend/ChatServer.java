// Stand-in for the app's chat server (an XMPP server for Smack 4.3): Apache Vysper carries the plain TCP streams on
// 127.0.0.1, SASL PLAIN with the REST access token as password, resource binding, rosters and routing of dialog
// messages and presence; this class adds what the app asks beyond that: the inbox query
// (erlang-solutions.com:xmpp:inbox:0), MUC Light rooms (groupchat routing with affiliation notices and the
// affiliations query) and the message archive (urn:xmpp:mam:1 with RSM paging). Users, rooms and messages are the
// stand-in backend's (Chat), so both servers run in one process.
// Run: java -cp <classes> backend.ChatServer [http port] [xmpp port] [data file]   (defaults: 8080, 5222, stubs/data.json)
package backend;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.vysper.mina.XmppIoHandlerAdapter;
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory;
import org.apache.vysper.storage.OpenStorageProviderRegistry;
import org.apache.vysper.xml.fragment.XMLElement;
import org.apache.vysper.xml.fragment.XMLText;
import org.apache.vysper.xmpp.addressing.Entity;
import org.apache.vysper.xmpp.addressing.EntityImpl;
import org.apache.vysper.xmpp.authorization.AccountManagement;
import org.apache.vysper.xmpp.authorization.Plain;
import org.apache.vysper.xmpp.authorization.UserAuthorization;
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringExternalInboundStanzaRelay;
import org.apache.vysper.xmpp.delivery.inbound.DeliveringInternalInboundStanzaRelay;
import org.apache.vysper.xmpp.modules.DefaultModule;
import org.apache.vysper.xmpp.modules.core.base.BaseStreamStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.base.handler.DefaultIQHandler;
import org.apache.vysper.xmpp.modules.core.bind.BindResourceDictionary;
import org.apache.vysper.xmpp.modules.core.sasl.SASLStanzaDictionary;
import org.apache.vysper.xmpp.modules.core.session.SessionStanzaDictionary;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.RosterModule;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager;
import org.apache.vysper.xmpp.protocol.HandlerDictionary;
import org.apache.vysper.xmpp.protocol.NamespaceHandlerDictionary;
import org.apache.vysper.xmpp.protocol.SessionStateHolder;
import org.apache.vysper.xmpp.protocol.StanzaProcessor;
import org.apache.vysper.xmpp.server.DefaultServerRuntimeContext;
import org.apache.vysper.xmpp.server.ServerFeatures;
import org.apache.vysper.xmpp.server.ServerRuntimeContext;
import org.apache.vysper.xmpp.server.SessionContext;
import org.apache.vysper.xmpp.server.SessionState;
import org.apache.vysper.xmpp.server.components.Component;
import org.apache.vysper.xmpp.stanza.IQStanza;
import org.apache.vysper.xmpp.stanza.IQStanzaType;
import org.apache.vysper.xmpp.stanza.Stanza;
import org.apache.vysper.xmpp.stanza.StanzaBuilder;
import org.apache.vysper.xmpp.state.resourcebinding.ResourceRegistry;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ChatServer {
    static final String INBOX = "erlang-solutions.com:xmpp:inbox:0";
    static final String MAM = "urn:xmpp:mam:1";
    static final String RSM = "http://jabber.org/protocol/rsm";
    static final String AFFILIATIONS = "urn:xmpp:muclight:0#affiliations";
    static final String CLIENT = "jabber:client";

    final Chat chat;
    private final MemoryRosterManager rosters = new MemoryRosterManager();
    private DefaultServerRuntimeContext context;
    private NioSocketAcceptor acceptor;

    public ChatServer(Backend backend) {
        chat = backend.chat;
    }

    /** Starts listening on 127.0.0.1; port 0 picks a free one. */
    public ChatServer start(int port) throws Exception {
        Entity domain = EntityImpl.parse(chat.domain);
        OpenStorageProviderRegistry storage = new OpenStorageProviderRegistry();
        storage.add(new Accounts());
        storage.add(rosters);
        for (var user : chat.b.data.getAsJsonArray("users")) {
            long id = user.getAsJsonObject().get("id").getAsLong();
            for (String jid : chat.chatsOf(id)) {
                rosters.addContact(entity(chat.jid(id)), rosterItem(jid));
            }
        }
        ResourceRegistry resources = new ResourceRegistry();
        DeliveringInternalInboundStanzaRelay internal =
                new DeliveringInternalInboundStanzaRelay(domain, resources, new Accounts(), null);
        StanzaRelayBroker relay = new StanzaRelayBroker();
        // dialog messages are archived and counted unread on their way to the receiver
        relay.setInternalRelay((receiver, stanza, failure) -> {
            archiveDialogMessage(stanza);
            internal.relay(receiver, stanza, failure);
        });
        relay.setExternalRelay(new DeliveringExternalInboundStanzaRelay());
        ServerFeatures features = new ServerFeatures();
        features.setStartTLSRequired(false);
        features.setAuthenticationMethods(List.of(new Plain()));
        List<HandlerDictionary> dictionaries = new ArrayList<>(List.of(new BaseStreamStanzaDictionary(),
                new SASLStanzaDictionary(), new BindResourceDictionary(), new SessionStanzaDictionary()));
        context = new DefaultServerRuntimeContext(domain, relay, features, dictionaries, resources);
        context.setStorageProviderRegistry(storage);
        context.addModule(new RosterModule());
        context.addModule(new Extensions());
        context.registerComponent(new MucLight());
        relay.setServerRuntimeContext(context);
        internal.setServerRuntimeContext(context);

        acceptor = new NioSocketAcceptor();
        DefaultIoFilterChainBuilder filters = new DefaultIoFilterChainBuilder();
        filters.addLast("xmppCodec", new ProtocolCodecFilter(new XMPPProtocolCodecFactory()));
        acceptor.setFilterChainBuilder(filters);
        XmppIoHandlerAdapter handler = new XmppIoHandlerAdapter() {
            @Override
            public void sessionCreated(IoSession session) throws Exception {
                super.sessionCreated(session);
                // plain TCP: the stream goes straight to SASL, as Vysper does once TLS is up
                ((SessionStateHolder) session.getAttribute(ATTRIBUTE_VYSPER_SESSIONSTATEHOLDER)).setState(SessionState.ENCRYPTED);
            }
        };
        handler.setServerRuntimeContext(context);
        acceptor.setHandler(handler);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        chat.server = this;
        chat.xmppPort = port();
        return this;
    }

    public int port() {
        return ((InetSocketAddress) acceptor.getLocalAddress()).getPort();
    }

    public void stop() {
        chat.xmppPort = 0;
        chat.server = null;
        acceptor.unbind();
        acceptor.dispose();
    }

    /** Ends the user's sessions as a lost connection would. */
    public void dropSessions(long user) {
        for (SessionContext session : context.getResourceRegistry().getSessions(entity(chat.jid(user)))) {
            session.endSession(SessionContext.SessionTerminationCause.CONNECTION_ABORT);
        }
    }

    static Entity entity(String jid) {
        return EntityImpl.parseUnchecked(jid);
    }

    private RosterItem rosterItem(String jid) {
        // dialogs are mutual presence subscriptions; rooms are plain roster items
        return new RosterItem(entity(jid), chat.room(jid) != null ? SubscriptionType.NONE : SubscriptionType.BOTH);
    }

    private void deliver(long user, Stanza stanza) {
        for (SessionContext session : context.getResourceRegistry().getSessions(entity(chat.jid(user)))) {
            session.getResponseWriter().write(stanza);
        }
    }

    private static String text(XMLElement element, String child) {
        for (XMLElement e : element.getInnerElementsNamed(child)) {
            XMLText text = e.getInnerText();
            return text == null ? "" : text.getText();
        }
        return null;
    }

    private void archiveDialogMessage(Stanza stanza) {
        if (!stanza.getName().equals("message") || !"chat".equals(stanza.getAttributeValue("type"))) return;
        String body = text(stanza, "body");
        Long from = stanza.getFrom() == null ? null : chat.userOf(stanza.getFrom().getFullQualifiedName());
        Long to = stanza.getTo() == null ? null : chat.userOf(stanza.getTo().getFullQualifiedName());
        if (body == null || from == null || to == null) return;
        boolean newDialog = !chat.chatsOf(from).contains(chat.jid(to));
        String id = stanza.getAttributeValue("id");
        chat.add(id != null ? id : Backend.newToken(), from, to, null, body, null);
        if (newDialog) {
            addToRoster(from, chat.jid(to));
            addToRoster(to, chat.jid(from));
        }
    }

    private void addToRoster(long user, String jid) {
        try {
            rosters.addContact(entity(chat.jid(user)), rosterItem(jid));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pushRoster(user, jid, rosterItem(jid).getSubscriptionType().value());
    }

    private void pushRoster(long user, String jid, String subscription) {
        deliver(user, new StanzaBuilder("iq", CLIENT).addAttribute("type", "set").addAttribute("id", Backend.newToken())
                .startInnerElement("query", "jabber:iq:roster")
                .startInnerElement("item", "jabber:iq:roster").addAttribute("jid", jid).addAttribute("subscription", subscription)
                .endInnerElement().endInnerElement().build());
    }

    /** After a join or leave through the backend: the room's members get the affiliation notice, the user a roster push. */
    void membershipChanged(Chat.Msg notice, long user, boolean join) {
        try {
            if (join) rosters.addContact(entity(chat.jid(user)), rosterItem(notice.room));
            else rosters.removeContact(entity(chat.jid(user)), entity(notice.room));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        pushRoster(user, notice.room, join ? "none" : "remove");
        List<Long> receivers = new ArrayList<>(chat.members(chat.room(notice.room)));
        if (!join) receivers.add(user);
        for (long member : receivers) {
            deliver(member, message(notice, chat.jid(member)));
        }
    }

    /** A message of the archive as its receiver gets it. */
    private Stanza message(Chat.Msg m, String to) {
        StanzaBuilder message = new StanzaBuilder("message", CLIENT).addAttribute("id", m.id)
                .addAttribute("type", m.room != null ? "groupchat" : "chat");
        if (m.affiliation != null) {
            return message.addAttribute("from", m.room).addAttribute("to", to)
                    .startInnerElement("x", AFFILIATIONS)
                    .startInnerElement("user", AFFILIATIONS).addAttribute("affiliation", m.affiliation).addText(chat.jid(m.from))
                    .endInnerElement().endInnerElement().build();
        }
        return message.addAttribute("from", m.room != null ? m.room + "/" + chat.jid(m.from) : chat.jid(m.from))
                .addAttribute("to", m.room != null ? to : chat.jid(m.to))
                .startInnerElement("body", CLIENT).addText(m.body).endInnerElement().build();
    }

    private void appendForwarded(StanzaBuilder builder, Chat.Msg m, String to) {
        builder.startInnerElement("forwarded", "urn:xmpp:forward:0")
                .startInnerElement("delay", "urn:xmpp:delay").addAttribute("stamp", m.stamp).endInnerElement();
        builder.addPreparedElement(message(m, to)).endInnerElement();
    }

    /** The inbox query and the archive query, answered to the asking user. */
    private class Extensions extends DefaultModule {
        @Override
        public String getName() {
            return "inbox and archive";
        }

        @Override
        public String getVersion() {
            return "1";
        }

        @Override
        protected void addHandlerDictionaries(List<HandlerDictionary> dictionary) {
            dictionary.add(new NamespaceHandlerDictionary(INBOX, new Handler(INBOX) {
                @Override
                Stanza answer(IQStanza iq, SessionContext session, long user, XMLElement query) {
                    String queryId = query.getAttributeValue("queryid");
                    for (String conversation : chat.chatsOf(user)) {
                        List<Chat.Msg> messages = chat.messages(user, conversation);
                        if (messages.isEmpty()) continue;
                        StanzaBuilder result = new StanzaBuilder("message", CLIENT).addAttribute("id", Backend.newToken())
                                .addAttribute("from", chat.jid(user)).addAttribute("to", me)
                                .startInnerElement("result", INBOX).addAttribute("unread", String.valueOf(chat.unread(user, conversation)));
                        if (queryId != null) result.addAttribute("queryid", queryId);
                        appendForwarded(result, messages.get(messages.size() - 1), chat.jid(user));
                        session.getResponseWriter().write(result.endInnerElement().build());
                    }
                    return result(iq, me).startInnerElement("fin", INBOX).endInnerElement().build();
                }
            }));
            dictionary.add(new NamespaceHandlerDictionary(MAM, new Handler(MAM) {
                @Override
                Stanza answer(IQStanza iq, SessionContext session, long user, XMLElement query) {
                    String with = null;
                    for (XMLElement form : query.getInnerElementsNamed("x")) {
                        for (XMLElement field : form.getInnerElementsNamed("field")) {
                            if ("with".equals(field.getAttributeValue("var"))) with = text(field, "value");
                        }
                    }
                    int max = 50;
                    String before = null;
                    for (XMLElement set : query.getInnerElementsNamed("set")) {
                        if (text(set, "max") != null) max = Integer.parseInt(text(set, "max"));
                        before = text(set, "before");
                    }
                    List<Chat.Msg> all = with == null ? List.of() : chat.messages(user, with.split("/")[0]);
                    int end = all.size();
                    if (before != null && !before.isEmpty()) {
                        end = 0;
                        while (end < all.size() && !all.get(end).archiveId.equals(before)) end++;
                    }
                    List<Chat.Msg> page = all.subList(Math.max(0, end - max), end);
                    for (Chat.Msg m : page) {
                        StanzaBuilder result = new StanzaBuilder("message", CLIENT).addAttribute("id", Backend.newToken())
                                .addAttribute("to", me).startInnerElement("result", MAM).addAttribute("id", m.archiveId);
                        if (query.getAttributeValue("queryid") != null) result.addAttribute("queryid", query.getAttributeValue("queryid"));
                        appendForwarded(result, m, chat.jid(user));
                        session.getResponseWriter().write(result.endInnerElement().build());
                    }
                    StanzaBuilder fin = result(iq, me).startInnerElement("fin", MAM)
                            .addAttribute("complete", String.valueOf(end - max <= 0))
                            .startInnerElement("set", RSM);
                    if (!page.isEmpty()) {
                        fin.startInnerElement("first", RSM).addAttribute("index", "0").addText(page.get(0).archiveId).endInnerElement()
                                .startInnerElement("last", RSM).addText(page.get(page.size() - 1).archiveId).endInnerElement();
                    }
                    return fin.startInnerElement("count", RSM).addText(String.valueOf(all.size())).endInnerElement()
                            .endInnerElement().endInnerElement().build();
                }
            }));
        }
    }

    private static StanzaBuilder result(IQStanza iq, String to) {
        return StanzaBuilder.createIQStanza(null, entity(to), IQStanzaType.RESULT, iq.getID());
    }

    /** A query of the signed-in user, answered alike for get and set. */
    private abstract class Handler extends DefaultIQHandler {
        private final String namespace;
        /** The asking user's full jid. */
        String me;

        Handler(String namespace) {
            this.namespace = namespace;
        }

        @Override
        protected boolean verifyNamespace(Stanza stanza) {
            return verifyInnerNamespace(stanza, namespace);
        }

        abstract Stanza answer(IQStanza iq, SessionContext session, long user, XMLElement query);

        private Stanza answer(IQStanza iq, SessionContext session) {
            me = session.getInitiatingEntity().getFullQualifiedName() + "/"
                    + context.getResourceRegistry().getUniqueResourceForSession(session);
            return answer(iq, session, chat.userOf(session.getInitiatingEntity().getFullQualifiedName()), iq.getFirstInnerElement());
        }

        @Override
        protected Stanza handleGet(IQStanza iq, ServerRuntimeContext context, SessionContext session) {
            return answer(iq, session);
        }

        @Override
        protected Stanza handleSet(IQStanza iq, ServerRuntimeContext context, SessionContext session) {
            return answer(iq, session);
        }
    }

    /** MUC Light rooms on the muc subdomain: groupchat messages go to every member; members are listed on request. */
    private class MucLight implements Component, StanzaProcessor {
        @Override
        public String getSubdomain() {
            return "muc";
        }

        @Override
        public StanzaProcessor getStanzaProcessor() {
            return this;
        }

        @Override
        public void processStanza(ServerRuntimeContext context, SessionContext session, Stanza stanza, SessionStateHolder state) {
            var room = chat.room(stanza.getTo().getFullQualifiedName());
            // the room gets its stanzas relayed, without the sender's session
            Long sender = chat.userOf(stanza.getFrom().getFullQualifiedName());
            if (room == null || sender == null || !chat.members(room).contains(sender)) return;
            String roomJid = stanza.getTo().getBareJID().getFullQualifiedName();
            String body = text(stanza, "body");
            if (stanza.getName().equals("message") && body != null) {
                String id = stanza.getAttributeValue("id");
                Chat.Msg m = chat.add(id != null ? id : Backend.newToken(), sender, 0, roomJid, body, null);
                for (long member : chat.members(room)) deliver(member, message(m, chat.jid(member)));
            } else if (stanza.getName().equals("iq") && "get".equals(stanza.getAttributeValue("type"))
                    && !stanza.getInnerElementsNamed("query", AFFILIATIONS).isEmpty()) {
                StanzaBuilder answer = new StanzaBuilder("iq", CLIENT).addAttribute("type", "result")
                        .addAttribute("id", stanza.getAttributeValue("id")).addAttribute("from", roomJid)
                        .addAttribute("to", stanza.getFrom().getFullQualifiedName())
                        .startInnerElement("query", AFFILIATIONS)
                        .startInnerElement("version", AFFILIATIONS).addText(String.valueOf(chat.archive.size())).endInnerElement();
                long teacher = room.get("classTeacher").getAsLong();
                for (long member : chat.members(room)) {
                    answer.startInnerElement("user", AFFILIATIONS).addAttribute("affiliation", member == teacher ? "owner" : "member")
                            .addText(chat.jid(member)).endInnerElement();
                }
                SessionContext asking = context.getResourceRegistry().getSessionContext(stanza.getFrom().getResource());
                if (asking != null) asking.getResponseWriter().write(answer.endInnerElement().build());
            }
        }

        @Override
        public void processTLSEstablished(SessionContext session, SessionStateHolder state) {
        }
    }

    /** Accounts are the backend's users; the password is a valid access token of that user. */
    private class Accounts implements AccountManagement, UserAuthorization {
        @Override
        public boolean verifyCredentials(Entity jid, String password, Object credentials) {
            Long user = chat.userOf(jid.getFullQualifiedName());
            Backend.Session session = password == null ? null : chat.b.sessions.get(password);
            return user != null && session != null && session.userId == user
                    && session.expires >= System.currentTimeMillis() / 1000;
        }

        @Override
        public boolean verifyCredentials(String username, String password, Object credentials) {
            return verifyCredentials(entity(username.contains("@") ? username : username + "@" + chat.domain), password, credentials);
        }

        @Override
        public void addUser(Entity jid, String password) {
            throw new UnsupportedOperationException("accounts are the backend's users");
        }

        @Override
        public void changePassword(Entity jid, String password) {
            throw new UnsupportedOperationException("accounts are the backend's users");
        }

        @Override
        public boolean verifyAccountExists(Entity jid) {
            return chat.userOf(jid.getFullQualifiedName()) != null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int xmppPort = args.length > 1 ? Integer.parseInt(args[1]) : 5222;
        Backend backend = new Backend(Path.of(args.length > 2 ? args[2] : "stubs/data.json")).start(port);
        ChatServer server = new ChatServer(backend).start(xmppPort);
        System.out.println("backend stand-in listening on " + backend.baseUrl() + ", chat server on port " + server.port());
    }
}
