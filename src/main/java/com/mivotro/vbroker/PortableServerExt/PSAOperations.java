package com.mivotro.vbroker.PortableServerExt;

/**
 * Interface PSAOperations defines the operations of the PSA.
 */
public interface PSAOperations extends POAOperations
{
    // convert subject id (binary representation of a subject) to
    // a reference on PSA proxy server
    /**
     * Converts a subject id (binary representation of a subject) to
     * a reference on PSA proxy server.
     *
     * @param subject_id a id (binary representation of a subject)
     * @return reference on PSA proxy server
     * @exception <code>InvalidSubjectScheme</code> raised if
     *     encoded object has incorrect subject scheme. 
     */
    public org.omg.CORBA.Object the_proxy_addr(byte[] subject_id) throws InvalidSubjectScheme;

    /**
     * Converts a subject id (binary representation of a subject) to
     * a subject reference.
     *
     * @param subject_id a id (binary representation of a subject)
     * @return subject reference
     * @exception <code>InvalidSubjectScheme</code> raised if
     *     encoded object has incorrect subject scheme. 
     */
    public org.omg.CORBA.Object the_subject_addr(byte[] subject_id) throws InvalidSubjectScheme;

    // pull data from data server
    /**
     * Pulls data from the data server.
     *
     * @param subscription_id a subscription id
     * @param rate            the rate
     * @param indefinitely    whether to continue indefinitely
     * @param servant_copy    a servant
     * @exception <code>InvalidSubscribeDesc</code>
     * @exception <code>InvalidSubjectScheme</code>
     * @exception <code>ChannelException</code> 
     */
    public int pull_and_visit(byte[] subscription_id,
                              int rate, 
                              boolean indefinitely, 
                              org.omg.PortableServer.Servant servant_copy) throws
        InvalidSubscribeDesc,
        InvalidSubjectScheme,
        ChannelException;

    /**
     * Pulls data from the data server.
     *
     * @param subscription_id        a subscription id
     * @param rate                   the rate
     * @param indefinitely           whether to continue indefinitely
     * @param ignore_dispatch_errors whether dispatch errors are ignored
     * @exception <code>InvalidSubscribeDesc</code>
     * @exception <code>InvalidSubjectScheme</code>
     * @exception <code>ChannelException</code> 
     */
    public int pull_and_dispatch(byte[] subscription_id,
                                 int rate, 
                                 boolean indefinitely,
                                 boolean ignore_dispatch_errors) throws
        InvalidSubscribeDesc,
        InvalidSubjectScheme,
        ChannelException;

    // resume subscription
    /**
     * Resumes a subscription.
     *
     * @param subscription_id a subscription id
     * @exception <code>ChannelException</code> 
     */
      public void resume(byte[] subscription_id) throws ChannelException;

    // suspend subscription
    /**
     * Suspends a subscription.
     *
     * @param subscription_id a subscription id
     * @exception <code>ChannelException</code> 
     */
    public void suspend(byte[] subscription_id) throws  ChannelException;

    // unpublish data 
    /**
     * Unpublishes data.
     *
     * @param publish_id a publish id
     * @exception <code>InvalidPublishDesc</code>
     * @exception <code>ChannelException</code> 
     */
    public void unpublish(byte[] publish_id) throws InvalidPublishDesc, ChannelException;

    // unsubscribe
    /**
     * Unsubscribes.
     *
     * @param subscription_id a subscription id
     * @exception <code>InvalidSubscribeDesc</code>
     * @exception <code>ChannelException</code> 
     */
    public void unsubscribe(byte[] subscription_id)  throws
           InvalidSubscribeDesc, ChannelException;

    // publish data 
    /**
     * Publishes data.
     *
     * @param subject
     * @param data
     * @param subject_id
     * @param subject_properties
     * @exception <code>InvalidProperties</code>
     * @exception <code>InvalidSubjectScheme</code>
     * @exception <code>ChannelException</code> 
     */
    public byte[] publish(SubjectScheme    subject,
                          org.omg.CORBA.Object        data,
                          byte[]           subject_id,
                          org.omg.CORBA.NameValuePair[]       subject_properties
                          ) throws
        InvalidProperties, 
        InvalidSubjectScheme,
        ChannelException;

    // subscribe  
    /**
     * Subscribes.
     *
     * @param subject
     * @param event_handler
     * @param subject_id
     * @param subject_properties
     * @exception <code>InvalidProperties</code>
     * @exception <code>InvalidSubjectScheme</code>
     * @exception <code>ChannelException</code> 
     */
    public byte[] subscribe(SubjectScheme    subject,
                            org.omg.CORBA.Object        event_handler,
                            byte[]           subject_id,
                            org.omg.CORBA.NameValuePair[]       subject_properties
                            ) throws
        InvalidProperties, 
        InvalidSubjectScheme,
        ChannelException;
}
