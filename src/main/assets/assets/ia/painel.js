// O painel: mostra o que o app manda por window.GIRO. Servido pelo app em ia.checar.local.
window.onerror = function (m) { GiroNative.log(String(m)); };
function el(id) { return document.getElementById(id); }
function show(id, v) { el(id).textContent = typeof v === 'string' ? v : JSON.stringify(v); }
function carro(f) { if (f) el('carro').src = URL.createObjectURL(f); }
window.GIRO = {
  conn: function (estado, detalhe) { show('conn', 'Conexão: ' + estado + (detalhe ? ' — ' + detalhe : '')); },
  data: function (d) { show('data', d); },
  dtc: function (codigos) { show('dtc', codigos.length ? codigos.join(', ') : 'Nenhum código'); },
  info: function (i) { show('info', i); },
  gps: function (fonte, lat, lon, fix, vel) { show('gps', fonte + ': ' + lat.toFixed(5) + ', ' + lon.toFixed(5) + (fix ? '' : ' (sem fix)') + ' ' + vel.toFixed(0) + ' km/h'); },
  music: function (tocando, titulo, artista, fonte, pos, dur) { show('music', (tocando ? '▶ ' : '⏸ ') + titulo + ' — ' + artista + ' [' + fonte + '] ' + pos.toFixed(0) + '/' + dur.toFixed(0) + ' s'); },
  lux: function (v) { show('lux', 'Luz: ' + v + ' lx'); },
  lic: function (j) { show('lic', JSON.parse(j)); },
  update: function (j) { show('update', JSON.parse(j)); },
  back: function () { show('back', 'Voltar'); }
};
show('app', 'Versão ' + GiroNative.appVersion() + (GiroNative.hasLightSensor() ? ', com sensor de luz' : ''));
GiroNative.ready();
