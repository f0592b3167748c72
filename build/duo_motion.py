# Writes src/main/assets/cook/duo/web_motion_v1.bin: the placeholder duo motion file ComplexColor(DataInputStream) reads (one pill per contour set, 194 like frames).
import struct, os
CX, CY = 319.552, 180.44067
def pill(w, h):  # rounded rect of radius h/2 around the design centre: a start point and 6 cubics (2 edges, 4 quarter arcs)
    r, k, x1, x2 = h / 2, 0.5522847 * h / 2, CX - w / 2 + h / 2, CX + w / 2 - h / 2
    t, b = CY - r, CY + r
    return [x1, t, x1 + (x2 - x1) / 3, t, x2 - (x2 - x1) / 3, t, x2, t, x2 + k, t, x2 + r, CY - k, x2 + r, CY,
            x2 + r, CY + k, x2 + k, b, x2, b, x2 - (x2 - x1) / 3, b, x1 + (x2 - x1) / 3, b, x1, b,
            x1 - k, b, x1 - r, CY + k, x1 - r, CY, x1 - r, CY - k, x1 - k, t, x1, t]
def contours(*shapes):
    out = struct.pack('>i', len(shapes))
    for s in shapes:
        out += struct.pack('>i%df' % len(s), len(s), *s)
    return out
data = struct.pack('>iif', 1145919025, 194, 3.205)
data += contours(pill(56, 32)) + contours(pill(32, 16)) + contours(pill(12, 12)) + contours(pill(40, 20))
matrix = [1, 0, 0, 1, 0, 0, 0, 0]      # scale x, -, -, scale y, translate x, y, detail x offset, detail alpha
pills = [CX, CY, 0, 0] * 4              # four empty pills: left, top, width, height
frame = contours(pill(120.42934, 120.42934)) + struct.pack('>8f', *matrix) + struct.pack('>16f', *pills)
os.makedirs('src/main/assets/cook/duo', exist_ok=True)
open('src/main/assets/cook/duo/web_motion_v1.bin', 'wb').write(data + frame * 194)
