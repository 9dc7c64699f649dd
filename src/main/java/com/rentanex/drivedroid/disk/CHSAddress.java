package com.rentanex.drivedroid.disk;

public class CHSAddress {
	public int head;
	public int cylinder;
	public int sector;

	private CHSAddress(int head, int cylinder, int sector) {
		this.head = head;
		this.cylinder = cylinder;
		this.sector = sector;
	}

	/**
	 * Splits an LBA by 63 into cylinder and sector, with head always 0. For example, LBA 130 gives
	 * cylinder 2 and sector 5 (CHS sectors count from 1). A cylinder above 1023 does not fit the 10-bit field, so the fixed
	 * 254/1023/63 address is used instead.
	 */
	public static CHSAddress fromLba(long lba) {
		int cylinder = (int) (lba / 63);
		CHSAddress adr;

		if (cylinder <= 1023) {
			int sector = (int) (lba % 63) + 1;
			int head = 0;

			adr = new CHSAddress(head, cylinder, sector);
		} else {
			adr = new CHSAddress(254, 1023, 63);
		}

		return adr;
	}
}
