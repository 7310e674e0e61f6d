package com.ibm.tivoli.itcam.toolkit.ai.gccollector.dataimpl;

/**
 * An IBM J9 allocation failure: its GC cycles are IBMJ9GCCycleImpl and the heap before the
 * failure comes from the nursery and tenured areas the log reports.
 */
public class IBMJ9AllocationFailureImpl extends IBMAllocationFailureImpl {
	private IBMJ9TenuredInfo tenuredInfo;
	private IBMJ9NurseryInfo nurseryInfo = IBMJ9NurseryInfo.getEMPTY_INSTANCE();

	public void setTenuredInfo(IBMJ9TenuredInfo tenuredInfo) {
		this.tenuredInfo = tenuredInfo;
	}

	public void setNurseryInfo(IBMJ9NurseryInfo nurseryInfo) {
		this.nurseryInfo = nurseryInfo;
	}

	public int getInitHeapAvailable() {
		return tenuredInfo == null ? 0 : tenuredInfo.getFreeKBytes() + nurseryInfo.getFreeKBytes();
	}

	public int getInitHeapTotal() {
		return tenuredInfo == null ? 0 : tenuredInfo.getTotalKBytes() + nurseryInfo.getTotalKBytes();
	}

	public void accept(IVisitor visitor) {
		visitor.visitIBMJ9AF(this);
	}
}
