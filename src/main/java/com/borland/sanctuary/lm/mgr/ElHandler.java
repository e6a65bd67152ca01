package com.borland.sanctuary.lm.mgr;

import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.ServerHeartbeat;
import com.borland.sanctuary.el.SanctHandler;

/**
 * Event handler for Enterprise Licensing.
 *
 */
public class ElHandler implements EventHandler, SanctHandler
{
	private SlipManager slipManager;
	private EventHandler delegate;
	private boolean sessionStarted = false;

	/**
	 * Constructs this Event Handler.
	 *
	 * @param slipManager  to store borrowers
	 * @param delegate     the next event handler
	 */
	public ElHandler(SlipManager slipManager, EventHandler delegate)
	{
		this.slipManager = slipManager;
		this.delegate = delegate;
	}

	/**
	 * Touches borrowing to bump up status.
	 *
	 *
	 * @param pi       the borrowing product
	 * @param info     comes from LSERVER
	 * @param started  flag indicating that the borrowing is just started
	 */
	private void touchBorrowing(OrderedProductInfo pi, NetworkedLicense info, boolean started)
	{
		pi.setLastUsed(started);
		try
		{
			slipManager.touchBorrower(pi, started);

		}
		catch (SlipException e)
		{
			// storing failed: drop the license id from the borrower
			info.setLicenseId(0);
			pi.changeBorrower(info);
		}
	}

	/**
	 * Stores new borrower in a slip.
	 *
	 *
	 * @param pi       the borrowing product
	 * @param info     comes from LSERVER
	 */
	private void storeBorrowing(OrderedProductInfo pi, NetworkedLicense info)
	{
		pi.setLastUsed(true);
		try
		{
			slipManager.storeBorrower(pi);
		}
		catch (SlipException e)
		{
			// storing failed: drop the license id from the borrower
			info.setLicenseId(0);
			pi.changeBorrower(info);
		}
	}

	public int handleEvent(int licenseStatus, NetworkedLicense info, ServerHeartbeat heartbeatInfo)
	{
		int result;
		switch (licenseStatus)
		{
			case -1:
			case 5:
			case 15:
				result = 0;
				break;
			case 0:
				// session has started
				if ((info.getBorrowingType() == 1) ||
						(info.getBorrowingType() == 2))
				{
					touchBorrowing((OrderedProductInfo) info.getProductInfo(), info,
							(info.getBorrowingType() == 1) &&
							(info.getBorrowingLimit() >
							0));
				}
				sessionStarted = true;
				// hand up to next event handler
				result = 0;
				break;
			case 2:
				if ((info.getBorrowingType() == 1) &&
						(info.getBorrowingLimit() > 0))
				{
					touchBorrowing((OrderedProductInfo) info.getProductInfo(), info, true);
					// hand event 1010 down to next event handler
					result = handleEvent(1010, info, heartbeatInfo, 0);
				}
				else
				{
					// hand up to next event handler
					result = 0;

				}
				sessionStarted = false;
				break;

			case 10:
				if ((info.getBorrowingType() == 1) ||
						(info.getBorrowingType() == 2))
				{
					touchBorrowing((OrderedProductInfo) info.getProductInfo(), info,
							sessionStarted &&
							(info.getBorrowingType() == 1) &&
							(info.getBorrowingLimit() > 0));
				}
				// hand up to next event handler
				result = 0;
				break;
			case 16:
			{
				OrderedProductInfo pi = (OrderedProductInfo) info.getProductInfo();
				pi.changeBorrower(info);
				storeBorrowing(pi, info);
				// hand up to next event handler
				result = 0;
				break;
			}
			default:
				result = 2;
		}
		return handleEvent(licenseStatus, info, heartbeatInfo, result);
	}

	public int handleEvent(int lserverStatus, NetworkedLicense info, ServerHeartbeat heartbeatInfo, int previousStatus)
	{
		return delegate.handleEvent(lserverStatus, info, heartbeatInfo, previousStatus);
	}

}
