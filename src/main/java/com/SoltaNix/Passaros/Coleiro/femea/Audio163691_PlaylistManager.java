package com.SoltaNix.Passaros.Coleiro.femea;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves one audio playlist on a worker thread. It reports
 * progress as a status kept in shared preferences and as broadcasts whose actions start with
 * ACTION_BROADCAST. Requests run one at a time in arrival order, except ACTION_CANCEL, which takes
 * effect in onStartCommand.
 */
public class Audio163691_PlaylistManager extends IntentService {

	// Ação para carregar uma lista de faixas de áudio armazenada num ficheiro
	public static final String ACTION_LOAD =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.LOAD";
	// Ação para expandir a lista atual com as faixas de áudio cujos ficheiros,
	// títulos, descrições e tipos estão em matrizes do ficheiro de recursos;
	// a lista expandida pode ainda ser armazenada num ficheiro
	public static final String ACTION_EXPAND =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.EXPAND";
	// Ação para armazenar uma lista de faixas de áudio num ficheiro
	public static final String ACTION_SAVE =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.SAVE";
	// Ação para cancelar as tarefas em curso e parar o serviço.
	public static final String ACTION_CANCEL =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.action.CANCEL";
	// Prefixo das ações de difusão (broadcast actions - INTENTS)
	private static final String ACTION_BROADCAST =
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager.broadcast.";

	//Nomes dos extras para as ações
	private static final String EXTRA_FILENAME =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Nomes dos extras para ações de difusão (broadcast actions - INTENTS)
	private static final String EXTRA_STATUS =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.SoltaNix.Passaros.Coleiro.femea.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Serviço de carregamento e expansão de listas de audio. (Construtor)
	 */
	public Audio163691_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio163691_PlaylistManager");
	}

	// Preferências que armazenam o estado e progresso do PLAYLIST MANAGER
	private static final String PREFERENCES = 
			"com.SoltaNix.Passaros.Coleiro.femea.Audio163691.PlaylistManager";
	// Chaves e Valores das preferências partilhadas
	private static final String KEY_STATUS = "STATUS";

	// Tarefa de armazenamento de listas de faixas de audio num ficheiro
	private volatile PlaylistStore store;
	// Tarefa de expansão da lista de faixas áudio
	private volatile PlaylistExpander expander;
	// Estado de execução do Serviço - PlaylistManager - (mostra o estado atual 
	// de execução do serviço).
	private volatile CacheError status = CacheError.UNKNOWN;
	// Lista atual de audio que o serviço PlaylistManager está a controlar
	private static Playlist currentPlaylist;
	// Indica que foi pedido o cancelamento do serviço (ACTION_CANCEL).
	private volatile boolean cancelled;

	/**
	 * Carrega a lista PlaylistStore em memoria a partir do ficheiro filename, 
	 * verifica se a mesma está fresca ou expirada comparando com a idade 
	 * máxima especificada em maxAgeMillis.
	 * 
	 * @param filename nome do ficheiro da lista de faixas de audio a ser carregada.
	 * @param maxAgeMillis Idade máxima permitida da lista (0 ou negativo para sem
	 *  limite).
	 * 
	 * @return Uma referência para o conteúdo da lista de faixas de audio lida do
	 * ficheiro ou null caso ocorra um erro.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		// Stays null when the file is missing, unreadable, stale, or the load was cancelled or
		// failed. The caller then sends PLAYLIST_NOT_LOADED or an error.
		Playlist result = null;
		long now;
		long age;

		store = new PlaylistStore();
		if (store != null) {
			try {
				// captura o tempo atual em milisegundos
				now = System.currentTimeMillis();
				// Carrega o conteúdo da lista em memória 
				store.load(this, filename);
				// If the store reports cancelled or failed without throwing, no status is set
				// here, so the status left from the caller (LOADING) remains.
				if( !store.isCancelled() && !store.hasFailed() ){
					// Example: maxAgeMillis 86400000 (24 h) and a file written 25 h ago give age
					// 90000000, which is stale. A timestamp in the future gives a negative age,
					// which is stale unless maxAgeMillis is 0 or less.
					age = now - store.timestamp;
					if( maxAgeMillis <= 0 || ((age >= 0) && (age <= maxAgeMillis)) ){
						result = store.getPlaylist(this);
						setStatus(CacheError.FRESH);
					} else {
						setStatus(CacheError.STALE);
					}
				}
			} catch ( FileNotFoundException e ) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first to tell NOT_FOUND apart from ERROR_LOADING.
				setStatus(CacheError.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheError.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Lê o estado atual do Serviço de gerenciamento de listas de faixas
	 * de audio.
	 * 
	 * @return estado da variável de monitoramento do estado do serviço 
	 * de gerenciamento de listas de faixas de audio.
	 */
	static CacheError getSavedStatus(ContextWrapper context) {
		CacheError result = CacheError.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(KEY_STATUS)) {
				// valueOf throws IllegalArgumentException if the stored text is not a CacheError
				// name. Only setStatus writes this key, and it always writes name().
				result = CacheError.valueOf(prefs
						.getString(KEY_STATUS, CacheError.UNKNOWN.name()));
			}
		}
		return result;	
	}

	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so it is shared by every instance and outlives a stopped service within the same
		// process.
		currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Salva em ficheiro o estado atual do conteúdo da lista de faixas de audio.
	 * 
	 * @param filename nome do ficheiro para se salvar o estado da lista de faixas de audio.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		// A null playlist, or a null or empty filename, falls through to ERROR_SAVING.
		if ( (playlist != null)
				&& (filename != null) && !("".equals(filename))
				) {
			setStatus(CacheError.SAVING);
			store = new PlaylistStore(playlist);
			if (store == null) {
				return;
			}
			
			try {
				store.save(this, filename);
				setStatus(CacheError.SAVED);
				Intent intent = new Intent();
				intent.setAction(ACTION_BROADCAST + "PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(intent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached both on invalid arguments and after an IOException from write.
		setStatus(CacheError.ERROR_SAVING);
		broadcastError(filename, (String) null);
	}
	
	/**
	 * Armazena o novo status no ambiente compartilhado 
	 * 
	 * @param newStatus O novo estatus que será armazenado (SharedPreferences) deste
	 *  serviço.
	 */
	private void setStatus(CacheError newStatus) {
		// atualiza a sua variavel global de monitoramento do estado do serviço
		status = newStatus;
		// atualiza o estado do serviço no ambiente compartilhado.
		SharedPreferences prefs = 
				getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		if (prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString(KEY_STATUS, newStatus.name());
				// commit writes synchronously, so getSavedStatus already sees the new value when
				// the broadcast that follows is sent.
				editor.commit();
			}
		}
	}

	/**
	 * Emite uma mensagem de erro com o estado atual deste serviço na forma de 
	 * uma intenção (Intent) do tipo ERROR.
	 * @param filename nome do ficheiro da lista de faixas de audio.
	 * @param playlistId Identificador da lista de faixas de audio 
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_BROADCAST + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the in-memory status, so callers must call setStatus before broadcasting the
		// error.
		intent.putExtra(EXTRA_STATUS, status.name());
		if ( filename != null ) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if ( playlistId != null ) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Determina se o estado da lista de faixas de audio está sendo expandida 
	 * (preenchida).
	 * @param context 
	 * @return (true / false) - O estado da lista está sendo expandido ?
	 */
	static boolean isExpanding(ContextWrapper context) {
		// Reads the persisted status, which may have been left by an earlier run that ended before
		// reaching a final state.
		return (getSavedStatus(context) == CacheError.EXPANDING);
	}
	
	/**
	 * Determina se o estado da lista de faixas de audio está sendo carregada a partir 
	 * de um ficheiro ou sendo expandida (com outros dados).
	 * 
	 * @param context Contexto de execução da aplicação cliente.
	 * 
	 * @return (true / false) - O estado da lista é de carregamento do ficheiro ou de 
	 * expansão ?
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		CacheError status = getSavedStatus(context);
		return ( (status == CacheError.LOADING)
				|| (status == CacheError.EXPANDING) );
	}

	/**
	 * Determina se o estado da lista de faixas de audio está sendo salva num ficheiro ou
	 * sendo expandida (com mais dados).
	 * @param context Contexto de execução da aplicação cliente.
	 * @return (true / false) - O estado da lista é de Salvamento num ficheiro ou de expansão ?
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		CacheError status = getSavedStatus(context);
		return ( (status == CacheError.SAVING)
				|| (status == CacheError.EXPANDING) );
	}

	/**
	 * Chamado assim que o Serviço é criado pela primeira vez.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Chamado assim que o serviço Audio163691_PlaylistManager é destruido.
	 * Cancela a tarefa de carregamento ou armazenamento em curso (exceto durante
	 * o salvamento) e a expansão em curso.
	 */
	@Override
	public void onDestroy() {
		// While saving, a write in progress is left to finish so the file is not left half
		// written.
		if ( status != CacheError.SAVING ) {
			// A tarefa de armazenamento não é interrompida durante o salvamento.
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					// Only tasks still loading or saving are marked cancelled.
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if( expander.isPending() || expander.isRunning() ) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	/**
	 * Um Serviço (IntentService) que desempenha tarefas de gestão de listas de faixas
	 * de audio.
	 * 
	 * @param intent Uma intenção que especifica a ação a ser tomada.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		String filename;
		int filesResId;
		int titlesResId;
		int descriptionsResId;
		int trackTypesResId;
		Resources res;
		boolean saveAfterExpanding;
		String playlistId = null;
		Playlist playlist;
		long maxAgeMillis;

		if (intent != null) {
			action = intent.getAction();
			if ( ACTION_LOAD.equals(action) ) {
				// Carrega uma lista de faixas de audio de um ficheiro.
				setStatus(CacheError.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default of 86400000 ms allows the saved list to be at most 24 hours old.
				maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename != null) && !("".equals(filename))) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// A cancel from onStartCommand, or a cancelled store or expander, overrides
					// any loaded result.
					if ( !cancelled && (store == null || !store.isCancelled())
							&& (expander == null || !expander.isCancelled()) ) {
						if ( playlist != null ) {
							if (playlist != null) {
								Intent messageIntent = new Intent();
								messageIntent.setAction(ACTION_BROADCAST + "PLAYLIST_LOADED");
								messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist is replaced only after a successful load, so a
								// failed load keeps the previous list.
								currentPlaylist = playlist;
								messageIntent.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(messageIntent);
							}
						} else {
							Intent messageIntent = new Intent();
							messageIntent.setAction(ACTION_BROADCAST + "PLAYLIST_NOT_LOADED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Here status is STALE, NOT_FOUND, ERROR_LOADING, or LOADING if the
							// store failed without an exception.
							messageIntent.putExtra(EXTRA_STATUS, status.name());
							messageIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(messageIntent);
						}
					} else {
						setStatus(CacheError.CANCELLED_LOADING);
						broadcastError(filename, (String)null);
					}
				} else {
					setStatus(CacheError.ERROR_LOADING);
					broadcastError(filename, (String)null);
				}

			} else if ( ACTION_EXPAND.equals(action) ) {
				// Expande a lista atual para incluir os novos tracks de audio
				// disponiveis nas listas de URIs, títulos e descrições

				setStatus(CacheError.EXPANDING);
				playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.getId();
					// All four ids are passed to getStringArray, so every one must name an
					// existing string array resource. The default of 0 does not name any resource.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename (null) does not match "", so the flag is still read. In
					// that case savePlaylist rejects the null name and reports ERROR_SAVING.
					saveAfterExpanding = ( ("".equals(filename)) ? false 
							: (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) );
					if (cancelled) {
						// O cancelamento foi pedido antes da expansão.
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError((String) null, playlist.getId());
						playlist = null;
						return;
					} else {
						if (playlist != null) {
							res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								if (expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlist = expander.setTitle(playlist.getTitle())
											.setDate(playlist.getDate())
											.setDescription(playlist.getDescription())
											.setTracks(playlist.getTracks())
											.addTracks(files, titles, descriptions, trackTypes)
											.build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// Checked after build so that a cancel arriving during expansion is reported
					// as CANCELLED_EXPANDING instead of delivering the result.
					if ( (expander != null) && expander.isCancelled() ) {
						// A expansão foi cancelada.
						setStatus(CacheError.CANCELLED_EXPANDING);
						broadcastError((String) null, playlistId);
					} else if (playlist != null) {
						// Terminou de montar a lista de faixas de áudio com sucesso.
						setStatus(CacheError.EXPANDED);
						if (playlist != null) {
							Intent messageIntent = new Intent();
							messageIntent.setAction(ACTION_BROADCAST + "PLAYLIST_EXPANDED");
							messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(messageIntent);
						}
						// Saving happens after PLAYLIST_EXPANDED is sent, so the status moves from
						// EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(CacheError.ERROR_EXPANDING);
						broadcastError((String) null, playlistId);
					}
				} else {
					setStatus(CacheError.ERROR_EXPANDING);
					broadcastError((String) null, (String) null);
				}
				
			} else if ( ACTION_SAVE.equals(action) ) {
				// Salva a lista atual de faixas de audio num ficheiro

				setStatus(CacheError.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves currentPlaylist as it is now. A null list or filename ends in
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);

			} else if ( ACTION_CANCEL.equals(action) ) {
				// O cancelamento é tratado em onStartCommand.
			} 
		}
	}

	/**
	 * Trata o pedido de cancelamento (ACTION_CANCEL) assim que a intenção chega,
	 * antes de ela ser encaminhada para a fila do Serviço Audio163691_PlaylistManager.
	 * 
	 * @param intent - Intenção que pode desencadear a execução de uma ação especifica do 
	 * Serviço Audio163691_PlaylistManager.
	 * @param flags
	 * @param startId
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ( (intent != null) 
				&& ACTION_CANCEL.equals(intent.getAction()) ) {
			// Runs on the main thread before the intent is queued, so it can stop work already
			// running on the worker thread. The flag is volatile for that reason and is never
			// reset for this instance.
			cancelled = true;
			if (store != null  ) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			this.stopSelf();
		}
		// super still queues the CANCEL intent, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
