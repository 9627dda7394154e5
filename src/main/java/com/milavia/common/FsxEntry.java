package com.milavia.common;

/**
 * One Entry of an .fsx document; the subclasses hold the fields of each action.
 */
public class FsxEntry
{
	public static enum ActionType
	{
		ACT_UNKNOW, ACT_PLAY, ACT_DOWNLOAD, ACT_FEE
	}

	private ActionType mActionType = ActionType.ACT_UNKNOW;

	public ActionType getActionType()
	{
		return mActionType;
	}

	public void setActionType(ActionType actionType)
	{
		mActionType = actionType;
	}
}
