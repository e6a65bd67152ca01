/*
 * The client's handle on one target over one GIOP connection: it makes the target's requests
 * (addressed by _target, at first the object key of the profile the bid chose, or by
 * _forward_target where a subclass sets one), sends them and collects their replies.
 * The connection comes from the bid's connection manager and is shared with other connectors to
 * the same endpoint.
 */
package com.mivotro.vbroker.GIOP;

import com.mivotro.vbroker.IOP.IORValue;
import com.mivotro.vbroker.IOP.ServiceContext;
import com.mivotro.vbroker.IOP.TaggedProfile;
import com.mivotro.vbroker.ProtocolEngine.ClientConnectionManager;
import com.mivotro.vbroker.ProtocolEngine.ManagedClientEngineBid;
import com.mivotro.vbroker.ProtocolEngine.ProtocolConnection;
import com.mivotro.vbroker.orb.ORB;
import com.mivotro.vbroker.orb.StreamConfig;

public class ProtocolConnector implements com.mivotro.vbroker.ProtocolEngine.ProtocolConnector, GIOPProtocolConnector {
    protected ORB _orb;
    protected ClientConnectionManager _manager;
    protected ManagedClientEngineBid _bid;
    protected GIOPProtocolConnection _connection;
    protected Version _version = new Version((byte) 1, (byte) 2);
    protected IORValue _iorValue;
    protected ProfileBodyValue _profile;
    protected TargetAddress _target;
    protected TargetAddress _forward_target;
    protected StreamConfig _config;
    protected int _profileIndex;
    protected short _rebindMode;

    public ProtocolConnector(ORB orb, ClientConnectionManager manager, ManagedClientEngineBid bid, IORValue ior,
                             ProfileBodyValue profile, int profileIndex, long timeout) {
        _orb = orb;
        _manager = manager;
        _bid = bid;
        _iorValue = ior;
        _profile = profile;
        _target = new TargetAddress();
        _target.object_key(profile.object_key.toOctetSequence());
        _profileIndex = profileIndex;
        reconnect(timeout);
    }

    public ProfileBodyValue profile() {
        return _profile;
    }

    /**
     * The profile the bid chose, as it is in the reference.
     */
    protected TaggedProfile getTaggedProfile() {
        return _iorValue.profiles[_profileIndex].toTaggedProfile();
    }

    public Version version() {
        return _version;
    }

    public void version(Version version) {
        _version = version;
    }

    public ManagedClientEngineBid getBid() {
        return _bid;
    }

    public ProtocolConnection getConnection() {
        return _connection;
    }

    /**
     * The transport connection the target's requests go over, or null before there is one.
     */
    public com.mivotro.vbroker.ProtocolEngine.Connection connection(org.omg.CORBA.Object target) {
        return _connection == null ? null : _connection.getConnection();
    }

    private short giopVersion() {
        return (short) ((_version.major << 8) | _version.minor);
    }

    public com.mivotro.vbroker.ProtocolEngine.RequestMessage request(String operation, byte responseFlag,
                                                                     ServiceContext[] serviceContextList) {
        return request(operation, responseFlag, serviceContextList, _connection.nextId());
    }

    /**
     * A request with an id taken from the connection before, for interceptors that see the id
     * before the request's service contexts are known.
     */
    public RequestMessage request(String operation, byte responseFlag, ServiceContext[] serviceContextList, int requestId) {
        if (_version.major == 1 && _version.minor < 2)
            return (RequestMessage) createRequestMessage(requestId, operation, responseFlag != 0, serviceContextList,
                                                         objectKey(), new byte[0]);
        return (RequestMessage) createRequestMessage(requestId, operation, responseFlag, serviceContextList,
                                                     _forward_target != null ? _forward_target : _target);
    }

    private byte[] objectKey() {
        return _forward_target != null ? _forward_target.object_key() : _profile.object_key.toOctetSequence();
    }

    /**
     * A GIOP 1.2 request to the given address; subclasses make their own kind of message.
     */
    protected com.mivotro.vbroker.ProtocolEngine.RequestMessage createRequestMessage(int request_id, String operation,
            byte response_flags, ServiceContext[] ctxt, TargetAddress targetAddress) {
        return new RequestMessage(_orb, false, giopVersion(), request_id, operation, response_flags, ctxt, targetAddress);
    }

    /**
     * A GIOP 1.0 or 1.1 request to the given object key.
     */
    protected com.mivotro.vbroker.ProtocolEngine.RequestMessage createRequestMessage(int request_id, String operation,
            boolean responseExpected, ServiceContext[] ctxt, byte[] key, byte[] principal) {
        return new RequestMessage(_orb, false, giopVersion(), request_id, operation, responseExpected, ctxt, key, principal);
    }

    public com.mivotro.vbroker.ProtocolEngine.RequestMessage createLocateRequest() {
        return new LocateRequestMessage(_orb, giopVersion(), _connection.nextId(), objectKey());
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage invoke(com.mivotro.vbroker.ProtocolEngine.RequestMessage request,
                                                                  long sendTimeout, long receiveTimeout) {
        return (com.mivotro.vbroker.ProtocolEngine.ReplyMessage) _connection.invoke(request, sendTimeout, receiveTimeout);
    }

    public void send_message(com.mivotro.vbroker.ProtocolEngine.RequestMessage request, long sendTimeout) {
        _connection.send_message(request, false, sendTimeout);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage receive_reply(com.mivotro.vbroker.ProtocolEngine.RequestMessage request,
                                                                         long receiveTimeout) {
        return (com.mivotro.vbroker.ProtocolEngine.ReplyMessage) _connection.receive_reply(request.requestId(), receiveTimeout);
    }

    public boolean poll_reply(com.mivotro.vbroker.ProtocolEngine.RequestMessage request) {
        return _connection.poll_reply(request.requestId());
    }

    public void cancel_request(com.mivotro.vbroker.ProtocolEngine.RequestMessage request, long timeout) {
        _connection.cancel_request(request.requestId(), timeout);
    }

    public boolean isLocal() {
        return false;
    }

    public void rebindMode(short rebindMode) {
        _rebindMode = rebindMode;
    }

    /**
     * Gives the connection back, if any, and takes a new one from the manager.
     */
    public void reconnect(long timeout) {
        if (_connection != null)
            _connection.release();
        _connection = (GIOPProtocolConnection) _manager.connect(_bid, timeout);
    }

    /**
     * A built-in operation with at most one string argument, sent as a two-way request.
     */
    private com.mivotro.vbroker.ProtocolEngine.ReplyMessage builtin(String operation, String argument, long timeout) {
        com.mivotro.vbroker.ProtocolEngine.RequestMessage request = request(operation, (byte) 3, null);
        if (argument != null)
            ((Message) request).messageWriter().write_string(argument);
        return invoke(request, timeout, timeout);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_domain_managers(org.omg.CORBA.Object target) {
        return builtin("_domain_managers", null, 0);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage resolve_reference(org.omg.CORBA.Object target, String name) {
        return builtin("_resolve_reference", name, 0);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_interface(org.omg.CORBA.Object target) {
        return builtin("_interface", null, 0);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage non_existent(org.omg.CORBA.Object target) {
        return builtin("_non_existent", null, 0);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage is_a(org.omg.CORBA.Object target, String repositoryId) {
        return builtin("_is_a", repositoryId, 0);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_domain_managers(org.omg.CORBA.Object target, long msecs, long qos) {
        return builtin("_domain_managers", null, msecs);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage non_existent(org.omg.CORBA.Object target, long msecs, long qos) {
        return builtin("_non_existent", null, msecs);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage is_a(org.omg.CORBA.Object target, String type, long msecs, long qos) {
        return builtin("_is_a", type, msecs);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage get_interface(org.omg.CORBA.Object target, long msecs, long qos) {
        return builtin("_interface", null, msecs);
    }

    public com.mivotro.vbroker.ProtocolEngine.ReplyMessage resolve_reference(org.omg.CORBA.Object target, String key, long msecs, long qos) {
        return builtin("_resolve_reference", key, msecs);
    }
}
