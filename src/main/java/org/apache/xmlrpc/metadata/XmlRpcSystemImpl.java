/*
 * Answers the XML-RPC introspection calls (method signatures, help text and the method list) by
 * forwarding each one to the supplied listable handler mapping and passing its XmlRpcException
 * straight through.
 */
package org.apache.xmlrpc.metadata;

import org.apache.xmlrpc.XmlRpcException;

public class XmlRpcSystemImpl {
   private XmlRpcListableHandlerMapping mapping;

   public XmlRpcSystemImpl(XmlRpcListableHandlerMapping mapping) {
      this.mapping = mapping;
   }

   public String[][] methodSignature(String pMethod) throws XmlRpcException {
      return this.mapping.getMethodSignature(pMethod);
   }

   public String methodHelp(String pMethod) throws XmlRpcException {
      return this.mapping.getMethodHelp(pMethod);
   }

   public String[] listMethods() throws XmlRpcException {
      return this.mapping.getListMethods();
   }
}
