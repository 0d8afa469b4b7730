/*
 * When a file opens, chooses between a system player and a WzPlayerV1. It tries the system player
 * first if one was created and falls back to WzPlayerV1 when that returns nonzero. The back end
 * that succeeded is recorded, and each later call is routed through it until close clears the
 * choice. Release tears down both back ends.
 */
package com.bramelia.wzplayer;

/**
 * Forwards each call to whichever player opened the current file, as recorded in m_player; with
 * MANAGER_UNKNOWN every call does nothing and queries return defaults.
 */
public class WzPlayerManager {
	public static final int MANAGER_UNKNOWN = 0;
	public static final int MANAGER_SYSPLAYER = 1;
	public static final int MANAGER_WZPLAYER  = 2;
	
	/**
	 * Set only by the openFile overloads and close; each forwarding method reads it to pick its
	 * target.
	 */
	private int m_player = MANAGER_UNKNOWN;
	
	private WzPlayerSystemPlayer m_sysPlayer = null;
	private WzPlayerV1  m_wzplayer = null;
	
	/**
	 * If isUseCreateSys is false, m_sysPlayer stays null, and the four- and seven-argument opens
	 * go straight to WzPlayerV1.
	 */
	public WzPlayerManager(boolean isUseCreateSys)
	{
		if (isUseCreateSys) {
			m_sysPlayer = new WzPlayerSystemPlayer();
		}
		
		m_wzplayer = new WzPlayerV1();
	}
	
	public int GetCurrentPlayer()
	{
		return m_player;
	}
	
	public WzPlayerSystemPlayer GetSystemPlayer()
	{
		return m_sysPlayer;
	}
	
	public WzPlayerV1 GetWzPlayer()
	{
		return m_wzplayer;
	}
	
	public void Release()
	{
		// The system player is stopped and closed whatever m_player holds, but WzPlayerV1 is
		// stopped and closed only when it is the current player. Both are then released, and
		// m_player is left unchanged.
		if (m_sysPlayer != null) {
			m_sysPlayer.stop();
			m_sysPlayer.close();
			m_sysPlayer.Release();
		}
		
		if (m_wzplayer != null) {
			if (m_player == MANAGER_WZPLAYER) {
				m_wzplayer.stop();
				m_wzplayer.close();
			}
			m_wzplayer.Release();
		}
	}
	
	public int openFile(String szFileName, int width,  int height, int media)
	{
		// Starting at 1 makes a missing system player count as a failed attempt, so the fallback
		// runs. Traces: the system player returns 0 gives SYSPLAYER; the system player returns -1
		// and WzPlayerV1 returns 0 gives WZPLAYER; both nonzero gives UNKNOWN and returns
		// WzPlayerV1's code.
		int nResult = 1;
		if (m_sysPlayer != null) {
			nResult = m_sysPlayer.openFile(szFileName, width, height, media);
		}
		
		if (nResult != 0) {
			nResult = m_wzplayer.openFile(szFileName, width, height, media, false);
			if (nResult != 0) {
				m_player = MANAGER_UNKNOWN;
			}
			else {
				m_player = MANAGER_WZPLAYER;
			}
		}
		else {
			m_player = MANAGER_SYSPLAYER;
		}
		
		return nResult;
	}
	
	public int openFile(String szFileName, int width, int height, 
						int media, int srcw, int srch, int enable)
	{
		int nResult = 1;
		
		if(m_sysPlayer != null) {
			nResult = m_sysPlayer.openFile(szFileName, width, height, 
					media, srcw, srch, enable);
		}
		if (nResult != 0) {
			// The fallback gets only the first four arguments; srcw, srch and enable reach the
			// system player alone.
			nResult = m_wzplayer.openFile(szFileName, width, height, media, false);
			if (nResult != 0) {
				m_player = MANAGER_UNKNOWN;
			}
			else {
				m_player = MANAGER_WZPLAYER;
			}
		}
		else {
			m_player = MANAGER_SYSPLAYER;
		}
		
		return nResult;
	}
	
	public int openFile(String szFileName, int media)
	{
		// Skips the system player entirely and opens through WzPlayerV1 with a size of 0 by 0 and
		// the last flag set to true.
		int nResult = m_wzplayer.openFile(szFileName, 0, 0, media, true);
		if (nResult != 0) {
			m_player = MANAGER_UNKNOWN;
		}
		else {
			m_player = MANAGER_WZPLAYER;
		}
		return nResult;
	}
	
	public void playFile()
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.playFile();
		}
		else if (m_player == MANAGER_SYSPLAYER){
			m_sysPlayer.playFile();
		}
	}
	
	public void play()
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.play();
		}
		else if (m_player == MANAGER_SYSPLAYER) {
			m_sysPlayer.play();
		}
	}
	
	public void pause()
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.pause();
		}
		else if(m_player == MANAGER_SYSPLAYER) {
			m_sysPlayer.pause();
		}
	}
	
	public void resume()
	{
		// Resuming is the same as calling play on either back end.
		play();
	}
	
	public void stop()
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.stop();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			m_sysPlayer.stop();
		}
	}
	
	public void close()
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.close();
		}
		else if(m_player == MANAGER_SYSPLAYER)
		{
			m_sysPlayer.close();
		}
		
		// Cleared even when no back end was current, so every later call does nothing until the
		// next successful open.
		m_player = MANAGER_UNKNOWN;
	}
	
	public void seek(double fact)
	{
		if (m_player == MANAGER_WZPLAYER)
		{
			m_wzplayer.seek(fact);
		}
		else if(m_player == MANAGER_SYSPLAYER){
			m_sysPlayer.seek(fact);
		}
	}
	
	public double curpos()
	{
		// With no current player, curpos, duration and the size queries return 0.
		double nResult = 0;
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.curpos();
		}
		else if(m_player == MANAGER_SYSPLAYER) {
			nResult = m_sysPlayer.curpos();
		}
		
		return nResult;
	}
	
	public double duration()
	{
		double nResult = 0;
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.duration();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.duration();
		}
		
		return nResult;
	}
	
	public int getVideoWidth()
	{
		int nResult = 0;
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.getVideoWidth();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.getVideoWidth();
		}
		
		return nResult;
	}
	
	public int getVideoHeight()
	{
		int nResult = 0;
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.getVideoHeight();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.getVideoHeight();
		}
		
		return nResult;
	}
	
	public int getState()
	{
		int nResult = WzPlayerBase.WZPLAYER_STATE_UNINIT;
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.getState();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.getState();
		}
		
		return nResult;
	}
	
	public int isPlaying()
	{
		int nResult = 0;
		
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.isPlaying();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.isPlaying();
		}
		
		return nResult;
	}
	
	public int isStopped()
	{
		int nResult = 0;
		
		if (m_player == MANAGER_WZPLAYER)
		{
			nResult = m_wzplayer.isStopped();
		}
		else if(m_player == MANAGER_SYSPLAYER){
			nResult = m_sysPlayer.isStopped();
		}
		
		return nResult;
	}
}
