/*
 * Stand-in for the CICS Transaction Gateway's ECI request (com.ibm.ctg.client.ECIRequest): the
 * server and program to call with a COMMAREA, which the call replaces by the program's answer,
 * and the CICS return code. The gateway passes a request between client and gateway daemon by
 * writing it to and reading it back from a data stream, and copies a reply request's contents
 * into the request it answers.
 */
package com.ibm.ctg.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ECIRequest extends GatewayRequest {
	public String Server;
	public String Program;
	public byte[] Commarea;
	public int Cics_Rc;

	/** An empty request, to be read from a stream */
	public ECIRequest() {
	}

	public ECIRequest(String server, String program, byte[] commarea) {
		Server = server;
		Program = program;
		Commarea = commarea;
	}

	public int getCicsRc() {
		return Cics_Rc;
	}

	/** The return code of the request's flow */
	public int getRc() {
		return Cics_Rc;
	}

	/** Writes server, program, COMMAREA and return code */
	public void writeObject(DataOutputStream out) throws IOException {
		out.writeUTF(Server);
		out.writeUTF(Program);
		out.writeInt(Commarea.length);
		out.write(Commarea);
		out.writeInt(Cics_Rc);
		out.flush();
	}

	/** Reads what writeObject wrote into this request */
	public void readObject(DataInputStream in) throws IOException {
		Server = in.readUTF();
		Program = in.readUTF();
		Commarea = new byte[in.readInt()];
		in.readFully(Commarea);
		Cics_Rc = in.readInt();
	}

	/** Takes the contents of the partner request (the reply to this one) */
	public void setContentsFromPartner(GatewayRequest partner) {
		ECIRequest eci = (ECIRequest) partner;
		Server = eci.Server;
		Program = eci.Program;
		Commarea = eci.Commarea;
		Cics_Rc = eci.Cics_Rc;
	}
}
