/*
 * Stand-in for WebSphere's J2C wrapper of a resource adapter's CCI interaction
 * (com.ibm.ejs.j2c.InteractionWrapper): runs the adapter's interaction and knows the EIS product
 * (name and version) of the connection the interaction came from.
 */
package com.ibm.ejs.j2c;

import javax.resource.ResourceException;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Interaction;
import javax.resource.cci.Record;

public class InteractionWrapper {
	private final Interaction interaction;
	private final String eisProductName;
	private final String eisProductVersion;

	public InteractionWrapper(Interaction interaction) throws ResourceException {
		this.interaction = interaction;
		eisProductName = interaction.getConnection().getMetaData().getEISProductName();
		eisProductVersion = interaction.getConnection().getMetaData().getEISProductVersion();
	}

	public boolean execute(InteractionSpec spec, Record input, Record output) throws ResourceException {
		return interaction.execute(spec, input, output);
	}

	public Record execute(InteractionSpec spec, Record input) throws ResourceException {
		return interaction.execute(spec, input);
	}
}
